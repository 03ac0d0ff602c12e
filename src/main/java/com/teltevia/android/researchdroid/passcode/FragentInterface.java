package com.teltevia.android.researchdroid.passcode;

/**
 * Custom interface for the fragent which is needed to send the entered value from the xml view
 **/

public interface FragentInterface {
    public void getValue(String value);
}
