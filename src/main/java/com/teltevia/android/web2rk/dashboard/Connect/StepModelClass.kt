/*
 * Holds one step-count record, with every field, times and counts alike, as a mutable string.
 */
package com.teltevia.android.web2rk.dashboard.Connect

data class StepModelClass constructor(
        var startTime: String,
        var endTime: String,
        var steps: String,
        var timeStamp: String,
        var utcOffset: String,
        var source: String,
        var sourceId: String
)
