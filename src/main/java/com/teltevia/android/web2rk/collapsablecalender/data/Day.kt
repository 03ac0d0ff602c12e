package com.teltevia.android.web2rk.collapsablecalender.data

import java.util.Calendar
import java.util.Date

/**
 * One calendar cell; month is 0-based as in Calendar.MONTH.
 */
data class Day(val year: Int, val month: Int, val day: Int) {

    /**
     * Midnight of this day.
     */
    fun toDate(): Date {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(year, month, day)
        return cal.time
    }

    val eventDate: Date
        get() = toDate()
}
