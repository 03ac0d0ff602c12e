/*
 * Draws a month of CalendarAdapter cells as a TableLayout with one TableRow per seven cells, and
 * shows either every row or only row mWeek. The shared state is mShownMonth, mWeek, selectedDay
 * and isExpanded. Paging methods move the month or the row, changeMonth rebuilds the adapter and
 * replays the stored events, reload rebuilds the table, and showRows applies row visibility and
 * arrow state. init must run first, because it sets every lateinit view and the adapter.
 */
package com.teltevia.android.web2rk.collapsablecalender.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.collapsablecalender.data.CalendarAdapter
import com.teltevia.android.web2rk.collapsablecalender.data.Day
import com.teltevia.android.web2rk.collapsablecalender.data.Event
import com.teltevia.android.web2rk.collapsablecalender.view.LockScrollView
import com.teltevia.android.web2rk.collapsablecalender.view.OnSwipeTouchListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Month grid built by CalendarAdapter that collapses to the week of the selected day. Arrows or a
 * left/right swipe page months (weeks while collapsed) within the Params limits; an up/down swipe
 * or the bottom toggle collapses and expands it.
 */
class CollapsibleCalendar : LinearLayout {
    /**
     * Both constructors run init, so the views and the adapter exist before any public method can
     * be called.
     */
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }

    /**
     * Every callback is invoked through a null-safe call, so the calendar works with no listener
     * set.
     */
    interface CalendarListener {
        fun onDaySelect(day: Day)
        fun onItemClick(v: View)
        fun onDataUpdate()
        fun onMonthChange(date: Date)
        fun onWeekChange(position: Int)
        fun onClickListener()
        fun onDayChanged()
        fun onActionSelected(action: String)
    }

    /**
     * How many days before and after today may be paged to.
     */
    class Params(val prevDays: Int, val nextDays: Int)

    private var mListener: CalendarListener? = null
    /**
     * Null means paging has no limit in either direction.
     */
    private var mParams: Params? = null
    private lateinit var mAdapter: CalendarAdapter
    /**
     * Kept apart from the adapter because changeMonth builds a fresh adapter for each month and
     * adds these to it again.
     */
    private val mEvents = ArrayList<Event>()
    /**
     * Held on the first of the month from init on, and moved only in whole months.
     */
    private val mShownMonth: Calendar = Calendar.getInstance()
    private lateinit var mTable: TableLayout
    private lateinit var mTitle: TextView
    private lateinit var mPrev: View
    private lateinit var mNext: View
    private lateinit var mToggle: TextView
    /**
     * Row index shown while collapsed; rows are counted as mAdapter.count / 7, e.g. 35 cells give
     * rows 0 to 4.
     */
    private var mWeek = 0
    /**
     * Taken once when the view is built and never refreshed, so today's highlight and the paging
     * limits stay fixed for the view's lifetime.
     */
    private val mToday = Calendar.getInstance()

    var selectedDay: Day? = null
    /**
     * Starts false, so at first only row mWeek is visible.
     */
    var isExpanded = false
        private set

    private fun init() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.collapsible_calendar, this, true)
        mTable = findViewById(R.id.cc_table)
        mTitle = findViewById(R.id.cc_title)
        mPrev = findViewById(R.id.cc_prev)
        mNext = findViewById(R.id.cc_next)
        mToggle = findViewById(R.id.cc_toggle)
        selectedDay = Day(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH), mToday.get(Calendar.DAY_OF_MONTH))
        mShownMonth.set(Calendar.DAY_OF_MONTH, 1)

        val weekDays = findViewById<LinearLayout>(R.id.cc_week_days)
        // shortWeekdays is indexed by the Calendar constants, SUNDAY = 1 to SATURDAY = 7, so the
        // loop starts at 1 and the headers run from Sunday.
        val names = SimpleDateFormat("EEE").dateFormatSymbols.shortWeekdays
        for (i in Calendar.SUNDAY..Calendar.SATURDAY) {
            val name = TextView(context)
            name.text = names[i]
            name.gravity = Gravity.CENTER
            weekDays.addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }

        // The arrows page by month while expanded and by week while collapsed; the swipes below
        // follow the same rule.
        mPrev.setOnClickListener { if (isExpanded) prevMonth() else prevWeek() }
        mNext.setOnClickListener { if (isExpanded) nextMonth() else nextWeek() }
        mToggle.setOnClickListener {
            mListener?.onClickListener()
            if (isExpanded) collapse() else expand()
        }
        findViewById<LockScrollView>(R.id.cc_scroll).setParams(object : OnSwipeTouchListener(context) {
            override fun onSwipeRight() { if (isExpanded) prevMonth() else prevWeek() }
            override fun onSwipeLeft() { if (isExpanded) nextMonth() else nextWeek() }
            override fun onSwipeTop() { collapse() }
            override fun onSwipeBottom() { expand() }
        })
        mAdapter = CalendarAdapter(context, mShownMonth)
        // Must come after the adapter exists, because weekOf scans its cells.
        mWeek = weekOf(selectedDay!!)
        reload()
    }

    fun setCalendarListener(listener: CalendarListener) {
        mListener = listener
    }

    fun setParams(params: Params) {
        mParams = params
        updateArrows()
    }

    /**
     * Tags a day (month 0-based); a day already tagged keeps its first tag.
     */
    fun addEventTag(year: Int, month: Int, day: Int, drawable: Drawable) {
        val event = Event(year, month, day, drawable)
        // A new event goes into mEvents, for the adapters of later months, and into the current
        // adapter; the table is then rebuilt and onDataUpdate fires.
        if (!mAdapter.getEvent(event)) {
            mEvents.add(event)
            mAdapter.addEvent(event)
            mAdapter.refresh(context)
            reload()
            mListener?.onDataUpdate()
        }
    }

    fun expand() {
        // Returning early keeps onActionSelected from firing when the state does not change.
        if (isExpanded) return
        isExpanded = true
        showRows()
        mListener?.onActionSelected("Expanded")
    }

    fun collapse() {
        if (!isExpanded) return
        isExpanded = false
        // Jumps to the selected day's row when it lies in the shown grid; otherwise weekOf gives
        // -1 and the last viewed row stays.
        val selected = weekOf(selectedDay!!)
        if (selected >= 0) mWeek = selected
        showRows()
        mListener?.onActionSelected("Collapsed")
    }

    fun prevMonth() {
        if (!canGoBack()) return
        mShownMonth.add(Calendar.MONTH, -1)
        // Month paging lands on row 0, the first week.
        changeMonth(0)
    }

    fun nextMonth() {
        if (!canGoForward()) return
        mShownMonth.add(Calendar.MONTH, 1)
        changeMonth(0)
    }

    fun prevWeek() {
        // Inside the month this moves one row up. From row 0 it moves to the previous month
        // instead, if the limit allows.
        if (mWeek > 0) {
            mWeek--
            showRows()
            mListener?.onWeekChange(mWeek)
        } else if (canGoBack()) {
            // changeMonth(-2) becomes rows - 2, e.g. a 6-row month opens on row 4; a grid with
            // fewer than 2 rows is clamped to row 0.
            mShownMonth.add(Calendar.MONTH, -1)
            // the last row of the earlier month is the first row of this one, so show the one before
            changeMonth(-2)
            mListener?.onWeekChange(mWeek)
        }
    }

    fun nextWeek() {
        // The last row is count / 7 - 1, e.g. 42 cells give row 5. Past it, the next month opens
        // on row 1, capped at its last row.
        if (mWeek < mAdapter.count / 7 - 1) {
            mWeek++
            showRows()
            mListener?.onWeekChange(mWeek)
        } else if (canGoForward()) {
            mShownMonth.add(Calendar.MONTH, 1)
            changeMonth(1)
            mListener?.onWeekChange(mWeek)
        }
    }

    /**
     * week: row to show while collapsed, negative counts from the end.
     */
    private fun changeMonth(week: Int) {
        // A new adapter holds no events, so every stored tag is added again before refresh.
        mAdapter = CalendarAdapter(context, mShownMonth)
        for (event in mEvents) mAdapter.addEvent(event)
        mAdapter.refresh(context)
        val rows = mAdapter.count / 7
        // A negative week counts from the end, e.g. 5 rows and week -2 give row 3; a positive week
        // is capped at the last row.
        mWeek = if (week < 0) Math.max(0, rows + week) else Math.min(week, rows - 1)
        reload()
        mListener?.onMonthChange(mShownMonth.time)
    }

    /**
     * Counts months from year 0 so that months compare across years, e.g. March 2024 gives 2024 *
     * 12 + 2 = 24290.
     */
    private fun monthIndex(cal: Calendar) = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)

    private fun canGoBack(): Boolean {
        val params = mParams ?: return true
        val first = mToday.clone() as Calendar
        // The limit is the month that holds today minus prevDays. With today 10 March and prevDays
        // 30 the limit is February, so March may go back but February may not.
        first.add(Calendar.DAY_OF_MONTH, -params.prevDays)
        return monthIndex(mShownMonth) > monthIndex(first)
    }

    private fun canGoForward(): Boolean {
        val params = mParams ?: return true
        val last = mToday.clone() as Calendar
        last.add(Calendar.DAY_OF_MONTH, params.nextDays)
        // The same rule forward: the shown month must come before the month that holds today plus
        // nextDays.
        return monthIndex(mShownMonth) < monthIndex(last)
    }

    private fun updateArrows() {
        // While collapsed, an arrow also stays visible when rows remain inside the month, because
        // week paging can move without leaving it.
        mPrev.visibility = if (canGoBack() || (!isExpanded && mWeek > 0)) View.VISIBLE else View.INVISIBLE
        mNext.visibility = if (canGoForward() || (!isExpanded && mWeek < mAdapter.count / 7 - 1)) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Row of the shown grid holding day, or -1.
     */
    private fun weekOf(day: Day): Int {
        // Cells are compared by Day equality on year, month and day. A match at position 17 gives
        // row 2, and a day outside the grid gives -1.
        for (i in 0 until mAdapter.count) {
            if (mAdapter.getItem(i) == day) return i / 7
        }
        return -1
    }

    private fun reload() {
        mTitle.text = SimpleDateFormat("MMMM yyyy").format(mShownMonth.time)
        // The whole table is rebuilt on every call, so styles and click handlers always match the
        // current selection.
        mTable.removeAllViews()
        val accent = ContextCompat.getColor(context, R.color.colorAccent)
        for (row in 0 until mAdapter.count / 7) {
            val tableRow = TableRow(context)
            for (col in 0 until 7) {
                val position = row * 7 + col
                val day = mAdapter.getItem(position)
                val view = mAdapter.getView(position)
                val text = view.findViewById<TextView>(R.id.txt_day)
                // The selected style wins over the today style when both apply.
                if (day == selectedDay) {
                    text.setBackgroundResource(R.drawable.cc_selected_day)
                    text.setTextColor(Color.WHITE)
                } else if (day.year == mToday.get(Calendar.YEAR) && day.month == mToday.get(Calendar.MONTH)
                        && day.day == mToday.get(Calendar.DAY_OF_MONTH)) {
                    text.setTypeface(null, Typeface.BOLD)
                    text.setTextColor(accent)
                }
                // A tap selects the day and redraws, then fires onItemClick, onDaySelect and
                // onDayChanged in that order.
                view.setOnClickListener { v ->
                    selectedDay = day
                    reload()
                    mListener?.onItemClick(v)
                    mListener?.onDaySelect(day)
                    mListener?.onDayChanged()
                }
                (view.parent as? TableRow)?.removeView(view)
                // A view that already has a parent cannot be added again, so the line above
                // detaches a cell view still held by an older row.
                tableRow.addView(view, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f))
            }
            mTable.addView(tableRow)
        }
        // Visibility is applied after the rebuild because new rows start visible.
        showRows()
    }

    private fun showRows() {
        for (row in 0 until mTable.childCount) {
            // GONE rather than INVISIBLE, so hidden rows take no space and the view shrinks to one
            // row.
            mTable.getChildAt(row).visibility = if (isExpanded || row == mWeek) View.VISIBLE else View.GONE
        }
        // The toggle glyph follows isExpanded, and updateArrows then rechecks both arrows for the
        // new state.
        mToggle.text = if (isExpanded) "\u25B2" else "\u25BC"
        updateArrows()
    }
}
