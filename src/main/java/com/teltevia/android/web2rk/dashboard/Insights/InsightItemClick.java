/*
 * Callback receiving a tapped insight row's position and view.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.view.View;

public interface InsightItemClick {

    void onItemClick(int position, View view);
}
