// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/** Slices in proportion to the entries' values, an optional hole, values as given or in percent. */
public class PieChart extends Chart<PieData> {
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mUsePercentValues = false;

    public PieChart(Context context) {
        super(context);
    }

    public float getHoleRadius() { return mHoleRadius; }

    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public float getTransparentCircleRadius() { return mTransparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    private IPieDataSet set() {
        return mData.getDataSets().isEmpty() ? null : mData.getDataSets().get(0);
    }

    private float total(List<PieEntry> values) {
        float total = 0f;
        for (PieEntry e : values) total += e.getValue();
        return total;
    }

    @Override
    protected void drawChart(Canvas c) {
        IPieDataSet set = set();
        if (set == null) return;
        List<PieEntry> values = set.getValues();
        float total = total(values);
        RectF r = content();
        float radius = Math.min(r.width(), r.height()) / 2f;
        RectF oval = new RectF(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
        float angle = 270f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(px(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        for (int i = 0; i < values.size() && total > 0f; i++) {
            PieEntry e = values.get(i);
            float sweep = e.getValue() / total * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            c.drawArc(oval, angle, sweep, true, mPaint);
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                String text = set.getValueFormatter() == null ? String.valueOf(value)
                        : set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
                double mid = Math.toRadians(angle + sweep / 2f);
                c.drawText(text, r.centerX() + (float) Math.cos(mid) * radius * 0.65f,
                        r.centerY() + (float) Math.sin(mid) * radius * 0.65f, mTextPaint);
            }
            angle += sweep;
        }
        if (mTransparentCircleRadius > 0f) {
            mPaint.setColor(Color.argb(100, 255, 255, 255));
            c.drawCircle(r.centerX(), r.centerY(), radius * mTransparentCircleRadius / 100f, mPaint);
        }
        if (mHoleRadius > 0f) {
            mPaint.setColor(Color.WHITE);
            c.drawCircle(r.centerX(), r.centerY(), radius * mHoleRadius / 100f, mPaint);
        }
    }

    @Override
    protected Entry entryAt(float x, float y, int[] out, float[] pos) {
        IPieDataSet set = set();
        if (set == null) return null;
        RectF r = content();
        float radius = Math.min(r.width(), r.height()) / 2f;
        float dx = x - r.centerX(), dy = y - r.centerY();
        if (dx * dx + dy * dy > radius * radius) return null;
        float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromTop = ((touch - 270f) % 360f + 360f) % 360f;
        List<PieEntry> values = set.getValues();
        float total = total(values), start = 0f;
        for (PieEntry e : values) {
            float sweep = e.getValue() / total * 360f;
            if (fromTop >= start && fromTop < start + sweep) {
                out[0] = 0;
                pos[0] = x;
                // The marker goes to the touch point itself and not to a point derived from the
                // slice.
                pos[1] = y;
                return e;
            }
            start += sweep;
        }
        return null;
    }
}
