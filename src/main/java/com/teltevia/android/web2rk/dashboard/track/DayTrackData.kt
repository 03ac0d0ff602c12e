/*
 * Groups one day's calendar items into active tasks, surveys and missing entries, keyed by a day
 * string.
 */
package com.teltevia.android.web2rk.dashboard.track

data class DayTrackData(

        var day: String = "",

        val activeTaskList: MutableList<CalendarItemData> = mutableListOf(),

        val surveyList: MutableList<CalendarItemData> = mutableListOf(),

        val missingList: MutableList<CalendarItemData> = mutableListOf()
) {
        /**
         * Declared in the body, so equals, hashCode, copy and toString ignore it.
         */
        var absoluteTimeStampMilis: Long = 0
}
