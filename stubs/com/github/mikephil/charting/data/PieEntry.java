// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final Object mData;

    public PieEntry(float value, Object data) {
        super(0f, value);
        mData = data;
    }

    public float getValue() { return getY(); }

    public Object getData() { return mData; }
}
