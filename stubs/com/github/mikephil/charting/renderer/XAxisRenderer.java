// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x labels below the content area, each through drawLabel. */
public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
    }

    /** Labels at every step from xMin to xMax; textSizePx is the axis text size in pixels. */
    public void renderAxisLabels(Canvas c, float xMin, float xMax, float textSizePx) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTextSize(textSizePx);
        float step = mXAxis.isGranularityEnabled() ? mXAxis.getGranularity() : 1f;
        float range = xMax - xMin;
        while (range / step > mXAxis.getLabelCount()) step *= 2f;
        RectF content = mViewPortHandler.getContentRect();
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (float x = (float) Math.ceil(xMin); x <= xMax; x += step) {
            drawLabel(c, mXAxis.getFormattedLabel(x), mTrans.pixelX(x), content.bottom + textSizePx / 3f, anchor,
                    mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
