/*
 * Binds a list of CalendarItemData to timeline cards and gives each card one of three looks based
 * on its entryDate. A blank date marks the card missed with grey styling, the literal "Today"
 * marks it pending, and any other value marks it done. onBindViewHolder picks the case and calls
 * the ViewHolder helpers, which look up each child view by id on every call. Tapping a card passes
 * its item to the OnTimeLineItemClick callback.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.teltevia.android.web2rk.R

import java.text.SimpleDateFormat

import kotlinx.android.extensions.LayoutContainer

class TimeLineItemAdapter(
    val context: Context?,
    val itemList: List<CalendarItemData>,
    val mOnTimeLineItemClick: OnTimeLineItemClick
) : RecyclerView.Adapter<TimeLineItemAdapter.ViewHolder>() {

    /**
     * The pattern comes from a string resource, so a null context throws here when the adapter is
     * built.
     */
    val sdf = SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat))

    /**
     * Every view type inflates the same card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.timeline_card_item, parent, false)
        return ViewHolder(view, mOnTimeLineItemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dayitemDetail = itemList[position]
        holder.tasktitle(dayitemDetail.title)

        // No entry date means the task was missed
        if (dayitemDetail.entryDate.isNullOrBlank()){
            // Missed cards grey out the title and task icon and hide the completion icon.
            holder.containerView.findViewById<TextView>(R.id.txt_taskname).setTextColor(ContextCompat.getColor(context!!, R.color.gray))
            holder.containerView.findViewById<ImageView>(R.id.img_task_type).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_timeline_missed)!!)
            // Any old filter is cleared before the grey tint is applied.
            holder.containerView.findViewById<ImageView>(R.id.img_task_type).clearColorFilter();
            holder.containerView.findViewById<ImageView>(R.id.img_task_type).setColorFilter(ContextCompat.getColor(context!!, R.color.gray));
            holder.containerView.findViewById<ImageView>(R.id.img_task_completion).visibility = View.GONE
            holder.setprogresstitle(context!!.resources.getString(R.string.missed))
        }
        else if (dayitemDetail.entryDate.equals("Today")){
            val mTaskDrawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_timeline_next)!!
            holder.statusImage(mTaskDrawable)
            val mDrawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_timeline_progress)!!
            holder.taskImage(mDrawable)
            holder.setprogresstitle(context!!.resources.getString(R.string.pending))

        }
        else {
            val mDrawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_done)!!
            holder.taskImage(mDrawable)
            // The type match ignores case, so "activetask" also hides the completion icon.
            if (dayitemDetail.type.equals("ActiveTask", true)){
                holder.containerView.findViewById<ImageView>(R.id.img_task_completion).visibility = View.GONE
            }
        }

        // The listener captures this position's item, so a tap reports the item bound here.
        holder.containerView.setOnClickListener {
            mOnTimeLineItemClick.onItemClick(dayitemDetail)
        }
    }

    /**
     * Each position is its own view type, so a recycled holder only comes back for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Each helper fetches its child view by id on every call instead of caching it.
     */
    inner class ViewHolder(override val containerView: View, val mOnTimeLineItemClick: OnTimeLineItemClick) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun tasktitle(title: String) {
            val sTitle = containerView.findViewById<TextView>(R.id.txt_taskname)
            sTitle.text = title
        }

        fun taskImage(mDrawable: Drawable) {
            val sTitle = containerView.findViewById<ImageView>(R.id.img_task_type)
            sTitle.setImageDrawable(mDrawable)
        }

        fun statusImage(title: Drawable) {
            val sTitle = containerView.findViewById<ImageView>(R.id.img_task_completion)
            sTitle.setImageDrawable(title)
        }

        fun setprogresstitle(status: String) {
            val sTitle = containerView.findViewById<TextView>(R.id.item_status)
            sTitle.text = status
        }


    }
}
