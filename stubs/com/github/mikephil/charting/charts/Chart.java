// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: keeps the data, description, legend and marker, lays out the content area and
 * draws the legend below it; a tap highlights the nearest entry and shows the marker there.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private IMarker mMarker;
    private boolean mDrawMarkers = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight mHighlight;
    protected final float mDensity;
    private float mMarkerX, mMarkerY;

    public Chart(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.BLACK);
        setMinimumHeight((int) (150 * mDensity));
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    /**
     * The duration is ignored and the chart is only redrawn, with no animation; MPAndroidChart
     * animates the data in along the X axis over durationMillis.
     */
    public void animateX(int durationMillis) { invalidate(); }

    /**
     * The duration is ignored and the chart is only redrawn; MPAndroidChart animates the data in
     * along the Y axis over durationMillis.
     */
    public void animateY(int durationMillis) { invalidate(); }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public IMarker getMarker() { return mMarker; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    protected float px(float dp) { return dp * mDensity; }

    /** Room left of, and below, the content area for axis labels. */
    protected float offsetLeft() { return px(8); }

    protected float offsetBottom() { return px(8); }

    protected abstract void drawChart(Canvas c);

    /** The entry nearest the pixel point, its data set index in out[0], its pixel position in pos. */
    protected abstract Entry entryAt(float x, float y, int[] out, float[] pos);

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mData == null) {
            mTextPaint.setTextSize(px(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        List<LegendEntry> entries = legendEntries();
        float legendHeight = mLegend.isEnabled() ? layoutLegend(c, entries, false) : 0f;
        mViewPortHandler.setContentRect(px(mExtraLeft) + offsetLeft(), px(mExtraTop) + px(8),
                getWidth() - px(mExtraRight) - px(8),
                getHeight() - px(mExtraBottom) - offsetBottom() - legendHeight);
        drawChart(c);
        if (mLegend.isEnabled()) layoutLegend(c, entries, true);
        String description = mDescription.getText();
        if (mDescription.isEnabled() && description != null && !description.isEmpty()) {
            mTextPaint.setTextSize(px(mDescription.getTextSize()));
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(description, getWidth() - px(8), getHeight() - px(4), mTextPaint);
        }
        if (mDrawMarkers && mMarker != null && mHighlight != null) mMarker.draw(c, mMarkerX, mMarkerY);
    }

    private List<LegendEntry> legendEntries() {
        if (mLegend.getCustom() != null) return mLegend.getCustom();
        List<LegendEntry> entries = new ArrayList<>();
        // Each data set gives one legend entry with its label and first color, a pie chart
        // included; MPAndroidChart's pie legend instead lists one entry per slice.
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            LegendEntry entry = new LegendEntry();
            entry.label = set.getLabel();
            entry.formColor = set.getColor();
            entries.add(entry);
        }
        return entries;
    }

    /** Lays the legend out in rows at the bottom (drawing it when draw is set); returns its height. */
    private float layoutLegend(Canvas c, List<LegendEntry> entries, boolean draw) {
        mTextPaint.setTextSize(px(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.BLACK);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent + px(4);
        float form = px(8), gap = px(6);
        List<float[]> places = new ArrayList<>();
        float x = px(8), row = 0;
        for (LegendEntry entry : entries) {
            String label = entry.label == null ? "" : entry.label.replace("\n", " ");
            float width = form + gap + mTextPaint.measureText(label) + px(12);
            if (mLegend.isWordWrapEnabled() && x > px(8) && x + width > getWidth()) {
                row++;
                x = px(8);
            }
            places.add(new float[]{x, row});
            x += width;
        }
        float height = entries.isEmpty() ? 0f : (row + 1) * lineHeight + px(4);
        if (draw) {
            float top = getHeight() - px(mExtraBottom) - height;
            for (int i = 0; i < entries.size(); i++) {
                LegendEntry entry = entries.get(i);
                float left = places.get(i)[0], baseline = top + places.get(i)[1] * lineHeight - fm.ascent;
                float centerY = baseline + (fm.ascent + fm.descent) / 2f;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(entry.formColor);
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    c.drawCircle(left + form / 2f, centerY, form / 2f, mPaint);
                } else {
                    c.drawRect(left, centerY - form / 2f, left + form, centerY + form / 2f, mPaint);
                }
                c.drawText(entry.label == null ? "" : entry.label.replace("\n", " "), left + form + gap, baseline, mTextPaint);
            }
        }
        return height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int[] out = new int[1];
            float[] pos = new float[2];
            Entry entry = entryAt(event.getX(), event.getY(), out, pos);
            if (entry == null || (mHighlight != null && mHighlight.getX() == entry.getX()
                    && mHighlight.getY() == entry.getY() && mHighlight.getDataSetIndex() == out[0])) {
                mHighlight = null;
            } else {
                mHighlight = new Highlight(entry.getX(), entry.getY(), out[0]);
                mMarkerX = pos[0];
                mMarkerY = pos[1];
                if (mMarker != null) mMarker.refreshContent(entry, mHighlight);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected RectF content() { return mViewPortHandler.getContentRect(); }
}
