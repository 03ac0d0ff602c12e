/*
 * Callback that DeviceAdapter invokes with the row position, the switch view and its new checked
 * state.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(int position, View v, boolean isChecked);
}
