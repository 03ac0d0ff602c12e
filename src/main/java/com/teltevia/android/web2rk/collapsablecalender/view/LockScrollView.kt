/*
 * A ScrollView that lets an optional OnSwipeTouchListener decide interception: a recognized fling
 * takes the gesture from the children, and without a listener nothing is intercepted.
 */
package com.teltevia.android.web2rk.collapsablecalender.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockScrollView: ScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var swipeTouchListener: OnSwipeTouchListener? = null

    fun setParams(swipeTouchListener: OnSwipeTouchListener){
        this.swipeTouchListener = swipeTouchListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
       // super is not called, so ScrollView's own drag interception is skipped.
       return swipeTouchListener?.onTouch(this, ev) ?: false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        super.onTouchEvent(ev)
        // Scrolling still runs through super, but every event is reported as consumed.
        return true
    }

}
