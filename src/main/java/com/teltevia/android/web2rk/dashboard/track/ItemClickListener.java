/*
 * Callback that receives a clicked row's position and the adapter's survey type.
 */
package com.teltevia.android.web2rk.dashboard.track;

public interface ItemClickListener {
    
    public void onItemClick(int position,String type);
}
