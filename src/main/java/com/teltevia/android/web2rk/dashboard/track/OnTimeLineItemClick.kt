/*
 * Callback for clicks on a timeline item, receiving that item's CalendarItemData.
 */
package com.teltevia.android.web2rk.dashboard.track

interface OnTimeLineItemClick {
    fun onItemClick(item: CalendarItemData)
}
