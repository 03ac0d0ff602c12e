// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/** One bar per entry, barWidth x units wide, coloured by the entry's index. */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected float xPadding() {
        return mData == null ? 0.5f : Math.max(0.5f, mData.getBarWidth());
    }

    @Override
    protected void drawData(Canvas c) {
        Transformer t = getTransformer(null);
        float half = mData.getBarWidth() / 2f;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            if (!set.isVisible()) continue;
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float left = t.pixelX(e.getX() - half), right = t.pixelX(e.getX() + half);
                // A stacked entry is drawn here as one bar up to its y; the library draws each
                // stack segment.
                float top = t.pixelY(Math.max(0f, e.getY())), bottom = t.pixelY(Math.min(0f, e.getY()));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                c.drawRect(left, top, right, bottom, mPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getX() == e.getX()
                        && set instanceof BarDataSet) {
                    // Always black here; the library uses the data set's highlight colour, which
                    // is black only by default.
                    mPaint.setColor(Color.BLACK);
                    mPaint.setAlpha(((BarDataSet) set).getHighLightAlpha());
                    c.drawRect(left, top, right, bottom, mPaint);
                    mPaint.setAlpha(255);
                }
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(px(set.getValueTextSize()));
                    mTextPaint.setColor(set.getValueTextColor());
                    // String.valueOf prints 7 as 7.0; the library formats values through the data
                    // set's value formatter.
                    c.drawText(String.valueOf(e.getY()), (left + right) / 2f, top - px(2), mTextPaint);
                }
            }
        }
    }

    /** The bar nearest the tap along x. */
    @Override
    protected Entry entryAt(float px, float py, int[] out, float[] pos) {
        Transformer t = getTransformer(null);
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isVisible()) continue;
            for (BarEntry e : sets.get(s).getValues()) {
                float distance = Math.abs(t.pixelX(e.getX()) - px);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    out[0] = s;
                    pos[0] = t.pixelX(e.getX());
                    pos[1] = t.pixelY(e.getY());
                }
            }
        }
        return best;
    }
}
