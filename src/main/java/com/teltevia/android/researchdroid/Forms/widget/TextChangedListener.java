package com.teltevia.android.researchdroid.Forms.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands the changed text on together with the view it watches.
 */
public abstract class TextChangedListener<T> implements TextWatcher {

    private T target;

    public TextChangedListener(T target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.onTextChanged(target, s);
    }

    public abstract void onTextChanged(T target, Editable s);
}
