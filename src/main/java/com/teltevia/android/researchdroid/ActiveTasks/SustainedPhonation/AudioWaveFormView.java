package com.teltevia.android.researchdroid.ActiveTasks.SustainedPhonation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling bar graph of recorded amplitudes, drawn as one vertical line per sample, LINE_WIDTH
 * pixels apart and centred on the view's middle row.
 */
public class AudioWaveFormView extends View {
    private List<Float> amplitudes = new ArrayList<Float>();
    private Paint linePaint;
    private int width;
    private int height;

    private static final int LINE_WIDTH = 2;
    private static final int LINE_SCALE = 50;

    /**
     * Instantiates a new audio wave form view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AudioWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStrokeWidth(LINE_WIDTH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Any earlier samples are discarded on every resize. Until the first layout the width is
        // 0, so addAmplitude() keeps no sample before then.
        amplitudes = new ArrayList<Float>(width / 2);
    }

    /**
     * Clears the visualization and the underlying data series.
     */
    public void clear() {
        amplitudes.clear();
    }

    /**
     * Adds an amplitude to the visualization. Changes line's alpha according to amplitude
     *
     * @param amplitude the amplitude
     */
    public void addAmplitude(float amplitude) {
        amplitudes.add(amplitude);
        // An alpha of 150 out of 255 dims quiet samples below 100. The paint is shared, so every
        // bar is drawn with the colour of the newest sample.
        if (amplitude < 100)
            linePaint.setColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorAccent), 150));
        else
            linePaint.setColor(getResources().getColor(R.color.colorAccent));
        // if the number of amplitudes exceeds the width of the view, remove the leftmost amplitude
        if (amplitudes.size() * AudioWaveFormView.LINE_WIDTH >= width) {
            amplitudes.remove(0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height1 = (int) (height / 2);
        float x = 0;
        for (float amplitude : amplitudes) {
            // A sample of 5000 gives a 100 px bar, reaching 50 px above and 50 px below the
            // centre.
            float amplitudeScaled = amplitude / LINE_SCALE;
            // x is advanced before drawing, so the first bar sits at x = 2, not at the edge.
            x += LINE_WIDTH;
            canvas.drawLine(0, height / 2, 800, height / 2, linePaint);
            float startY = (height1 + amplitudeScaled / 2);
            float endY = (height1 - amplitudeScaled / 2);
            canvas.drawLine(x, startY, x, endY, linePaint);
        }
    }
}
