/*
 * Gson model of a timeline response: a completion percentage and its list of dated items.
 */
package com.teltevia.android.web2rk.dashboard.track

import com.google.gson.annotations.SerializedName

data class CalendarItemClass (

        @field:SerializedName("percentage_completion")
        val percentageCompletion: Double,

        @field:SerializedName("timeline_data")
        val mDataList: List<CalendarItemData>

)
