// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private boolean mWordWrapEnabled = false;
    private LegendForm mForm = LegendForm.SQUARE;
    private List<LegendEntry> mCustom;

    public boolean isWordWrapEnabled() { return mWordWrapEnabled; }

    public void setWordWrapEnabled(boolean enabled) { mWordWrapEnabled = enabled; }

    public LegendForm getForm() { return mForm; }

    public void setForm(LegendForm form) { mForm = form; }

    public void setCustom(List<LegendEntry> entries) { mCustom = new ArrayList<>(entries); }

    /** The custom entries, or null when the chart names its data sets. */
    public List<LegendEntry> getCustom() { return mCustom; }
}
