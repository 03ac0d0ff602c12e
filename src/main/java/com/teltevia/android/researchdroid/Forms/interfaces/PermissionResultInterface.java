package com.teltevia.android.researchdroid.Forms.interfaces;

/**
 * Gets the answer to a runtime permission request made through JsonFormActivity.
 */
public interface PermissionResultInterface {

    void isPermissionGranted(int requestCode, boolean isPermissionGranted);
}
