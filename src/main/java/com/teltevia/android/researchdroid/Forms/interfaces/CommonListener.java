package com.teltevia.android.researchdroid.Forms.interfaces;

import android.content.Intent;
import android.view.View;

/**
 * Clicks of the field views and actions of the consent buttons, handled by the step fragment.
 */
public interface CommonListener extends View.OnClickListener {

    void onButtonClick(String action, Intent intent, int requestCode);
}
