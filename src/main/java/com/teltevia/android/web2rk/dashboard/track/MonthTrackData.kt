/*
 * Month summary: a completion percentage, active task and survey counts, and DayTrackData entries
 * stored under string keys.
 */
package com.teltevia.android.web2rk.dashboard.track

data class MonthTrackData(
        var percentageCompletion: Double = 0.0,

        var dayIndexMap: HashMap<String, DayTrackData> = hashMapOf(),

        var activeTasknumber: Int = 0,

        var surveyNumber: Int = 0

)
