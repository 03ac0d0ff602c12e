/*
 * Orders items by their DayTrackData day strings in lexicographic order.
 */
package com.teltevia.android.web2rk.dashboard.track

import java.util.Comparator

class DayTrackDayComparator1<T> : Comparator<T> {
    /**
     * Any non-DayTrackData argument fails the cast with ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as DayTrackData).day, (b as DayTrackData).day)
}
