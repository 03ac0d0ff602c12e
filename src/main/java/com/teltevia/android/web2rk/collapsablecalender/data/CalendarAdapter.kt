/*
 * Builds the cells of a month grid from a cloned Calendar. refresh fills two parallel lists, Day
 * values and inflated day views, that span whole weeks, so days from the neighbouring months fill
 * the first and last rows. getItem and getView read the same position from those lists, and count
 * is their shared size. setFirstDayOfWeek, addEvent and changes to the public calendar take effect
 * only on the next refresh(context). The constructor casts its context to
 * DashboardControllerActivity, so any other context throws.
 */
package com.teltevia.android.web2rk.collapsablecalender.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity
import com.teltevia.android.web2rk.utils.AppUtils

import java.util.Calendar

class CalendarAdapter(context: Context, cal: Calendar) {
    private val mItemList = ArrayList<Day>()
    private val mViewList = ArrayList<View>()
    private var mFirstDayOfWeek: Int = 0
    private val mInflater: LayoutInflater
    var mEventList = ArrayList<Event>()
    /**
     * The clone keeps changes made here off the caller's Calendar, and refresh reads its year and
     * month from it.
     */
    var calendar = cal.clone() as Calendar
    var height = 0

    init {
        height = 0
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mInflater = LayoutInflater.from(context)
        height = AppUtils.getDeviceHeight(context as DashboardControllerActivity)
        refresh(context)
    }

    val count: Int
        get() = mItemList.size

    fun getItem(position: Int): Day {
        return mItemList.get(position)
    }

    fun getView(position: Int): View {
        return mViewList.get(position)
    }

    fun setFirstDayOfWeek(firstDayOfWeek: Int) {
        mFirstDayOfWeek = firstDayOfWeek
    }

    fun addEvent(event: Event) {
        mEventList.add(event)
    }


    fun getEvent(event: Event): Boolean {
        return if (mEventList.contains(event)) {
            true
        } else
            false
    }

    /**
     * re-initialize all day cells
     */
    fun refresh(context: Context) {
        mItemList.clear()
        mViewList.clear()
        var year = calendar!!.get(Calendar.YEAR)
        var month = calendar!!.get(Calendar.MONTH)

        // get first day of first week
        calendar!!.set(year, month, 1)
        val maxDay = calendar!!.getActualMaximum(Calendar.DAY_OF_MONTH)
        val dayOfWeekFirstDay = calendar!!.get(Calendar.DAY_OF_WEEK)
        // This is the offset of the grid's first cell from day 1, and the double modulo keeps the
        // remainder in 0..6. Example: a month starting on Wednesday (DAY_OF_WEEK 4) with
        // mFirstDayOfWeek 0 gives (4-1-0)%7=3 and firstDay=-2, so cells -2, -1 and 0 belong to the
        // previous month.
        val firstDay = 0 - ((dayOfWeekFirstDay - 1 - mFirstDayOfWeek) % 7 + 7) % 7 + 1

        // Rounds up to whole weeks. Example: maxDay 31 and firstDay -2 give ceil(34/7)=5 weeks and
        // endDay 33, so i runs from -2 to 32, which is 35 cells.
        val weeks = Math.ceil((maxDay - firstDay + 1) / 7.0).toInt()
        val endDay = weeks * 7 + firstDay

        for (i in firstDay until endDay) {
            val tempCal = Calendar.getInstance()

            var day: Day

            if (i <= 0) {
                if(month == 0){
                    tempCal.set(year - 1, 11, 1)
                    // A non-positive i counts back from the previous month's last day. With 30
                    // days there, i=0 gives 30 and i=-2 gives 28. January wraps to December of the
                    // prior year.
                    day = Day(year - 1, 11, i + tempCal!!.getActualMaximum(Calendar.DAY_OF_MONTH))
                }else{
                    tempCal.set(year, month - 1, 1)
                    day = Day(year, month - 1, i + tempCal!!.getActualMaximum(Calendar.DAY_OF_MONTH))
                }

            } else if (i > maxDay) {
               if(month == 11){
                tempCal.set(year + 1, 0, 1)
                // Days past maxDay continue in the next month from 1, so i=32 with maxDay 31 gives
                // day 1. December wraps to January of the next year.
                day = Day(year + 1, 0, i - maxDay)
               } else{
                   tempCal.set(year, month + 1, 1)
                   day = Day(year, month + 1, i - maxDay)
               }
            } else {
                day = Day(year, month, i)
            }

            var view = mInflater.inflate(R.layout.day_layout, null)

            var textDay = view.findViewById(R.id.txt_day) as TextView
            var imgTag = view.findViewById(R.id.img_event_tag) as ImageView
            var layout = view.findViewById(R.id.layout_img) as LinearLayout

            // smaller cells on short screens
            if(height < 1800) {
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, 0, 0, 5)
                layout.layoutParams = layoutParams
                textDay.setPadding(6, 6, 6, 6)
                textDay.setTextSize(14f)
            }

            textDay.text = day.day.toString()
            // Dims cells from adjacent months, comparing only the month number.
            if (day.month != calendar!!.get(Calendar.MONTH)) {
                textDay.setAlpha(0.3f)
            }

            // Every event on the same date shows the tag, and with several matches the last one's
            // drawable wins.
            for (index in 0 until mEventList.size) {
                var event = mEventList[index]
                if (day.year!! == event.year!! && day.month == event.month!! && day.day == event.day!!) {
                    imgTag.visibility = View.VISIBLE
                    imgTag.setImageDrawable(event.drawable)
                    imgTag.clearColorFilter()
                    imgTag.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent))
                }
            }

            mItemList.add(day)
            mViewList.add(view)
        }
    }
}
