package com.teltevia.android.web2rk.collapsablecalender.data

import android.graphics.drawable.Drawable

/**
 * A tag drawn under one day; month is 0-based. Equal by date only, so a day is tagged once.
 */
data class Event(val year: Int, val month: Int, val day: Int) {
    var drawable: Drawable? = null

    constructor(year: Int, month: Int, day: Int, drawable: Drawable?) : this(year, month, day) {
        this.drawable = drawable
    }
}
