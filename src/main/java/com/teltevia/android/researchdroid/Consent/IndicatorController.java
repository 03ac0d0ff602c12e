/*
 * Page indicator contract: set the page count, mark the current page, and create its view.
 */
package com.teltevia.android.researchdroid.Consent;

import android.content.Context;
import android.view.View;

public interface IndicatorController {

    void initialize(int count);

    void selectPosition(int index);

    View newInstance(Context context);
}
