/*
 * RecyclerView adapter that shows one card for each GraphModelClass in dataSet. onCreateViewHolder
 * records the screen width from the hosting DashboardControllerActivity. onBindViewHolder sizes
 * the card from that width, empties its layout and sets the position counter. It then picks
 * BarGraph, PieGraph or LineGraph, sets a matching accent-tinted icon, and adds the views that
 * drawer returns.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity

class GraphsandChartsAdapter(private val dataSet: ArrayList<GraphModelClass>, val mContext: Context):
    RecyclerView.Adapter<GraphsandChartsAdapter.ViewHolder>() {
    /**
     * Set only in onCreateViewHolder, so it is 0 until the first holder has been created.
     */
    private var screenWidth = 0

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mCardView: CardView = view.findViewById(R.id.card_view)
        val mLinearLayout: LinearLayout = view.findViewById(R.id.main_layout)
        val mGraphIcon: ImageView = view.findViewById(R.id.graph_icon)
        val mTextNumber: TextView = view.findViewById(R.id.txt_number)
    }

    /**
     * mContext must be a DashboardControllerActivity, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //Getting screen width
        val displayMetrics = DisplayMetrics()
        (mContext as DashboardControllerActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels

        val view: View = LayoutInflater.from(parent.context).inflate( R.layout.item_graph, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mGraphModelClass = dataSet[position]
        // With a 1080-pixel screen, the card is 900.0 wide and 900 after toInt. The height is read
        // and written back unchanged.
        val cardWidth = screenWidth / 1.2 //(card width relative to the screen width)
        val cardHeight = (holder.mCardView.layoutParams).height //(keep the current card height)
        val cardParams = holder.mCardView.layoutParams
        cardParams.height = cardHeight
        cardParams.width = cardWidth.toInt()

        // empty the main layout
        holder.mLinearLayout.removeAllViews()

        //set text item number
        holder.mTextNumber.text = "${position + 1}/${dataSet.size}"

        val viewArrayList: List<View>
        // draw either bar graph or line chart
        if (mGraphModelClass.graphType == "BAR_GRAPH") {
            // More than three entries draws a bar graph; three or fewer, including none, draws a
            // pie.
            if (mGraphModelClass.allUserData.size > 3) {
                viewArrayList = BarGraph(mContext).drawBarGraph(mGraphModelClass)
                holder.mGraphIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.barcharticon))
            } else {
                viewArrayList = PieGraph(mContext).drawPieGraph(mGraphModelClass)
                holder.mGraphIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.piechart))
            }
            holder.mGraphIcon.clearColorFilter()
            holder.mGraphIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
        } else {
            // Only the icon depends on this title check. A line graph is drawn either way.
            if(mGraphModelClass.graphTitle == "total_sleep") {
                holder.mGraphIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_testroundicon))
            }else{
                holder.mGraphIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.line_graph))
            }
            holder.mGraphIcon.clearColorFilter()
            holder.mGraphIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
            viewArrayList = LineGraph(mContext).drawLineGraph(mGraphModelClass, false)
        }

        // add graphs in main layout
        for (v in viewArrayList) {
            holder.mLinearLayout.addView(v)
        }
    }

    /**
     * Reads dataSet live, so changes to the list appear only once the adapter is notified.
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }
}
