/*
 * Sorts DayTrackData values by comparing their day strings as text.
 */
package com.teltevia.android.web2rk.dashboard.track

import java.util.Comparator

class DayTrackDayComparator2<T> : Comparator<T> {
    /**
     * The unchecked cast throws ClassCastException for any other element type.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as DayTrackData).day, (b as DayTrackData).day)
}
