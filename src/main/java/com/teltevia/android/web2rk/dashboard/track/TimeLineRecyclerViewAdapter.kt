/*
 * Draws a vertical timeline of days. Each row shows a zero-padded day number, a short month name,
 * an optional new-month header, a dot with connector lines, and a nested list of that day's
 * calendar items. onBindViewHolder formats dates through AppUtils, using a pattern read from
 * resources, and builds a fresh TimeLineItemAdapter for each row with this adapter as its click
 * listener. Taps on nested items return through onItemClick, which picks a fragment from the
 * item's type and entryDate and hands it to selectFragment. Callers swap the data through
 * notifyDataListSetChanged.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity
import com.teltevia.android.web2rk.utils.AppUtils
import com.teltevia.android.web2rk.utils.MixPanelClass

import java.text.SimpleDateFormat

import kotlinx.android.extensions.LayoutContainer

/**
 * Binding dereferences context with !!, so it must be non-null by then. Navigation casts it to
 * DashboardControllerActivity, so any other Context type throws on click.
 */
@Suppress("NAME_SHADOWING")
class TimeLineRecyclerViewAdapter(val context: Context?, var dayList: List<DayTrackData>) :
        RecyclerView.Adapter<TimeLineRecyclerViewAdapter.ViewItemHolder>(), OnTimeLineItemClick {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewItemHolder {
        val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.timeline_card, parent, false)
        return ViewItemHolder(view)
    }

    /**
     * These two fields are reassigned on every bind. They therefore hold only the most recently
     * bound row's data, not any particular visible row.
     */
    lateinit var timeLineItemAdapter: TimeLineItemAdapter
    var taskList = mutableListOf<CalendarItemData>()

    override fun onBindViewHolder(holder: ViewItemHolder, position: Int) {

        val date = dayList[position]

        // daynumber parses this string as an Int, so getDate must yield digits only.
        holder.daynumber(AppUtils.getDate(context, date.day, "day").toString())

        // The same pattern drives the short month label and the full-month comparison with the
        // previous row.
        val eventDateFormat = SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat))
        val monthname = AppUtils.convertDateType(date.day, "halfmonthname", eventDateFormat)
        holder.monthnumber(monthname)

        // The month header is shown only when this day's full month name differs from the previous
        // row's, case-insensitively. Row 0 has none.
        if (position > 0) {
            val fullmonthnameNew = AppUtils.convertDateType(date.day, "fullmonth", eventDateFormat)
            val fullmonthnameOld =
                    AppUtils.convertDateType(dayList[position - 1].day, "fullmonth", eventDateFormat)

            if (!fullmonthnameNew.equals(fullmonthnameOld, true)) {

                holder.newMonth(fullmonthnameNew, View.VISIBLE)
            } else {
                holder.newMonth("", View.GONE)
            }
        } else holder.newMonth("", View.GONE)




        // Every property is set in both branches because holders are recycled. A branch that
        // skipped a reset would carry row-0 styling, such as the bold 24f date or the today dot,
        // into a reused row. The leftMargin values 12 and 21 are raw pixels, not dp.
        if (position == 0) {
            holder.toplineVisiblity(View.INVISIBLE)
            holder.changeDot(ContextCompat.getDrawable(context, R.drawable.ic_timeline_today_dot)!!)
            (holder.containerView.findViewById(R.id.txt_date) as TextView).textSize = 24f
            val layoutparams = (holder.containerView.findViewById(R.id.img_timelinedot) as ImageView).layoutParams
                    as ConstraintLayout.LayoutParams
            layoutparams.leftMargin = 12
            (holder.containerView.findViewById(R.id.img_timelinedot) as ImageView).layoutParams = layoutparams
            (holder.containerView.findViewById(R.id.txt_date) as TextView).setTypeface(
                    Typeface.DEFAULT_BOLD
            )
        } else {
            holder.toplineVisiblity(View.VISIBLE)
            holder.changeDot(ContextCompat.getDrawable(context, R.drawable.ic_timeline_dot)!!)
            val layoutparams = (holder.containerView.findViewById<ImageView>(R.id.img_timelinedot)).layoutParams
                    as ConstraintLayout.LayoutParams
            layoutparams.leftMargin = 21
            (holder.containerView.findViewById(R.id.img_timelinedot) as ImageView).layoutParams = layoutparams
            (holder.containerView.findViewById(R.id.txt_date) as TextView).textSize = 22f
            (holder.containerView.findViewById(R.id.txt_date) as TextView).setTypeface(
                    Typeface.DEFAULT
            )
        }

        if (position > 0) {
            dayList[position - 1].day
        }

        // The last row hides its bottom line, and row 0 hides its top line, so connectors only
        // join neighbouring rows. A one-day list hides both lines.
        if (position == dayList.size - 1) {
            holder.bottomlineVisiblity(View.INVISIBLE)
        } else {
            holder.bottomlineVisiblity(View.VISIBLE)
        }

        // A new list is built so the previous row's items never leak into this one.
        taskList = mutableListOf()
        // toSet drops equal items within each source list and keeps first-occurrence order.
        // Duplicates across the three lists survive. The final order is active tasks, then
        // surveys, then missing items.
        taskList.addAll(date.activeTaskList.toSet().toMutableList())
        taskList.addAll(date.surveyList.toSet().toMutableList())
        taskList.addAll(date.missingList.toSet().toMutableList())
        // Passing this as the OnTimeLineItemClick makes taps in every nested list arrive at
        // onItemClick below.
        timeLineItemAdapter = TimeLineItemAdapter(context, taskList, this)

        holder.setrecylerviewData(timeLineItemAdapter)
    }

    override fun getItemCount(): Int {
        return dayList.size
    }

    inner class ViewItemHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun daynumber(title: String) {
            // toInt throws NumberFormatException on non-numeric input. For example, "7" becomes
            // "07", while "12" is shown as is.
            if (title.toInt() < 10) {
                (containerView.findViewById<TextView>(R.id.txt_date)).text = "0" + title
            } else {
                (containerView.findViewById<TextView>(R.id.txt_date)).text = title
            }
        }

        fun monthnumber(title: String) {
            (containerView.findViewById<TextView>(R.id.txt_month)).text = title
        }

        fun bottomlineVisiblity(visible: Int) {
            containerView.findViewById<View>(R.id.timeline_linebottom).visibility = visible
        }

        fun toplineVisiblity(visible: Int) {
            containerView.findViewById<View>(R.id.timeline_linetop).visibility = visible
        }

        /**
         * The colour filter is cleared and then set again, so every dot ends up tinted with
         * colorAccent whatever filter the recycled view had before.
         */
        fun changeDot(mDrawable: Drawable) {
            (containerView.findViewById<ImageView>(R.id.img_timelinedot)).setImageDrawable(mDrawable)
            val dot = containerView.findViewById<ImageView>(R.id.img_timelinedot)
            dot.clearColorFilter()
            dot.setColorFilter(
                    ContextCompat.getColor(/* context = */ dot.context,
                            /* id = */ R.color.colorAccent)
            )
        }

        fun setrecylerviewData(timeLineItemAdapter: TimeLineItemAdapter) {
            // context here is the outer adapter's property. A new layout manager is attached on
            // every bind.
            val llm = LinearLayoutManager(context)

            (containerView.findViewById<RecyclerView>(R.id.items_recylerview)).layoutManager = llm
            (containerView.findViewById<RecyclerView>(R.id.items_recylerview)).setHasFixedSize(true)
            (containerView.findViewById<RecyclerView>(R.id.items_recylerview)).adapter = timeLineItemAdapter
        }

        /**
         * The group and its text always change together. Callers pass an empty title when hiding.
         */
        fun newMonth(title: String, visible: Int) {
            (containerView.findViewById<Group>(R.id.newmonth_group)).visibility = visible
            (containerView.findViewById<TextView>(R.id.txt_newmonthname)).text = title
        }
    }

    /**
     * "Profile" opens the answers view. It is neither survey nor General, so it also reaches the
     * final else branch, which opens TrackScreen as well when entryDate is "Today".
     */
    override fun onItemClick(item: CalendarItemData) {
        if (item.type.equals("Profile", true)) {
            selectFragment(
                    ViewAnswersFragment.newInstance(
                            item.id.toString(), item.entryDate
                    ), "Survey"
            )
            MixPanelClass.trackEvent("Track Dashboard Screen", "Timeline Item Clicked", "Completed Survey", context)
        }
        // For survey or General items, a blank entryDate only logs a missed survey and does not
        // navigate. "Today" opens TrackScreen, and any other date opens ViewAnswersFragment for
        // that id and date.
        if (item.type.equals("survey", true) or
                item.type.equals("General", true)
        ) {
            if (item.entryDate.isNullOrBlank()) {
                MixPanelClass.trackEvent("Track Dashboard Screen", "Timeline Item Clicked", "Missed Survey", context)
            } else {
                if (item.entryDate.equals("Today", true)) {
                    selectFragment(
                            TrackScreen(),
                            context!!.resources.getString(R.string.track_text)
                    )
                    MixPanelClass.trackEvent("Track Dashboard Screen", "Timeline Item Clicked", "Pending Survey", context)
                } else {
                    selectFragment(
                            ViewAnswersFragment.newInstance(
                                    item.id.toString(), item.entryDate
                            ), "Survey"
                    )
                    MixPanelClass.trackEvent("Track Dashboard Screen", "Timeline Item Clicked", "Completed Survey", context)
                }
            }
        } else {
            // All other types navigate only when entryDate is "Today". Otherwise the tap does
            // nothing.
            if (item.entryDate.equals("Today", true)) {
                MixPanelClass.trackEvent("Track Dashboard Screen", "Timeline Item Clicked", "Pending Active Task", context)
                selectFragment(
                        TrackScreen(),
                        context!!.resources.getString(R.string.track_text)
                )
            }
        }


    }

    /**
     * The new fragment replaces whatever is in container_frame, and the transaction is added to
     * the back stack, so Back restores the timeline. commit schedules the change rather than
     * running it at once. A null fragment throws at the !!.
     */
    fun selectFragment(fragment: Fragment?, tag: String) {
        val transaction =
                (context as DashboardControllerActivity).supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_frame, fragment!!, tag)
                .addToBackStack(null)
        transaction.commit()
    }

    /**
     * A full refresh is needed because each row's month header, dot style and connector lines
     * depend on its neighbours and on the list size. Updating a single item would leave adjacent
     * rows stale.
     */
    fun notifyDataListSetChanged(listofTasks: List<DayTrackData>) {
        dayList = listofTasks
        notifyDataSetChanged()
    }
}
