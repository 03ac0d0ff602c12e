// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mValueFormatter;
    private boolean mGranularityEnabled = false;
    private float mGranularity = 1f;
    private int mLabelCount = 6;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mGridDashed = false;
    protected boolean mCustomMin = false, mCustomMax = false;
    protected float mAxisMinimum = 0f, mAxisMaximum = 0f;

    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    /**
     * Gives null until a formatter is set; MPAndroidChart hands back its default axis formatter
     * instead.
     */
    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }

    public boolean isGranularityEnabled() { return mGranularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public float getGranularity() { return mGranularity; }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public int getLabelCount() { return mLabelCount; }

    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void disableGridDashedLine() { mGridDashed = false; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMaximum() { return mAxisMaximum; }

    public boolean isAxisMinCustom() { return mCustomMin; }

    public boolean isAxisMaxCustom() { return mCustomMax; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    /** The label for value: the formatter's text, else the value itself. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value, this);
        // MPAndroidChart's default axis formatter picks its decimals from the label spacing, not
        // this whole-number-or-one-decimal rule.
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
