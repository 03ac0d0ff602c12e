// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/** Charts with x and y axes: value ranges, left axis labels and grid, x labels through the renderer. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Transformer mLeftTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTransformer);
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightTransformer : mLeftTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    /** Room on each side of the x range, in x units. */
    protected float xPadding() { return 0f; }

    @Override
    protected float offsetLeft() {
        if (!mAxisLeft.isEnabled() || !mAxisLeft.isDrawLabelsEnabled() || mData == null) return px(8);
        computeRanges();
        mTextPaint.setTextSize(px(mAxisLeft.getTextSize()));
        return px(12) + Math.max(mTextPaint.measureText(mAxisLeft.getFormattedLabel(mYMax)),
                mTextPaint.measureText(mAxisLeft.getFormattedLabel(mYMin)));
    }

    @Override
    protected float offsetBottom() {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return px(8);
        mTextPaint.setTextSize(px(mXAxis.getTextSize()));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float line = fm.descent - fm.ascent;
        if (mXAxis.getLabelRotationAngle() != 0f) {
            float widest = 0f;
            if (mData != null) {
                for (float x = (float) Math.ceil(mXMin); x <= mXMax; x += 1f) {
                    widest = Math.max(widest, mTextPaint.measureText(mXAxis.getFormattedLabel(x)));
                }
            }
            return px(8) + line + widest * (float) Math.abs(Math.sin(Math.toRadians(mXAxis.getLabelRotationAngle())));
        }
        return px(8) + 2 * line;
    }

    private void computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
            yMin = 0f;
            yMax = 1f;
        }
        mXMin = xMin - xPadding();
        mXMax = xMax + xPadding();
        // Unless set on the axis, the y range here always reaches zero and gains 10% headroom, at
        // least 1: values 2 to 8 give 0 to 9. The library pads by the axis's space percentages
        // instead.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, yMin);
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : yMax + Math.max(1f, (yMax - mYMin) * 0.1f);
    }

    @Override
    protected void drawChart(Canvas c) {
        computeRanges();
        mLeftTransformer.prepareMatrix(mXMin, mXMax, mYMin, mYMax);
        // The right transformer reuses the left axis's range, and the right axis is never drawn;
        // the library gives the right axis its own range and draws it when enabled.
        mRightTransformer.prepareMatrix(mXMin, mXMax, mYMin, mYMax);
        RectF r = content();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(px(0.5f));
        mTextPaint.setTextSize(px(mAxisLeft.getTextSize()));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        int count = mAxisLeft.getLabelCount();
        for (int i = 0; i < count && mAxisLeft.isEnabled(); i++) {
            // Labels split the range evenly, so 0 to 9 with 4 labels gives 0, 3, 6 and 9; the
            // library rounds the step to a readable interval.
            float value = mYMin + (mYMax - mYMin) * i / (count - 1);
            float y = mLeftTransformer.pixelY(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                c.drawLine(r.left, y, r.right, y, mPaint);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                c.drawText(mAxisLeft.getFormattedLabel(value), r.left - px(4), y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) c.drawLine(r.left, r.top, r.left, r.bottom, mPaint);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) c.drawLine(r.left, r.bottom, r.right, r.bottom, mPaint);
        drawData(c);
        mXAxisRenderer.renderAxisLabels(c, mXMin + xPadding(), mXMax - xPadding(), px(mXAxis.getTextSize()));
    }

    protected abstract void drawData(Canvas c);
}
