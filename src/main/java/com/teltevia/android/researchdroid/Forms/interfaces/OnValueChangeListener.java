package com.teltevia.android.researchdroid.Forms.interfaces;

/**
 * Told whenever a field's answer changes, so the step can be validated again.
 */
public interface OnValueChangeListener {

    void OnChange(boolean valueChanged);
}
