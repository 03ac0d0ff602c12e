/*
 * Builds a titled pie chart from a GraphModelClass so it can be added to a layout. drawPieGraph
 * first resets its shared state. It then has getTimeStamp map each non-negative item's timestamp
 * to its value, turns those values into slices, builds a legend from every item and styles the
 * chart. It returns the getLabel title view followed by the chart, in that order.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.teltevia.android.web2rk.utils.ConstantFields
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

import java.text.DecimalFormat

class PieGraph(var mContext: Context) {
    /**
     * Maps timestamp to value for items with floatValue >= 0. A repeated timestamp keeps the last
     * value, so every slice for that timestamp shows that value.
     */
    lateinit var indexMap:HashMap<String, Float>
    lateinit var dataSets:List<IPieDataSet>
    lateinit var views: MutableList<View>
    fun drawPieGraph(mGraphItem: GraphModelClass): List<View> {
        views = ArrayList()
        val entries = ArrayList<PieEntry>()
        val sliceColors = ArrayList<Int>()
        indexMap = HashMap()
        // Must run before the slice loop, which reads indexMap with !! and needs a key for every
        // non-negative item.
        getTimeStamp(mGraphItem)

        val pieChart=PieChart(mContext)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.setMargins(20, 5, 20, 15)
        pieChart.layoutParams=params


        val label=getLabel(mGraphItem.graphTitle)
        for (i in 0 until mGraphItem.allUserData.size) {
            // Uses the same non-negative test as getTimeStamp, so every lookup below finds a key.
            if(mGraphItem.allUserData[i].floatValue>=0) {
                val x = indexMap[mGraphItem.allUserData[i].timestamp]
                entries.add(PieEntry(x!!, i))
                // Colors are picked by the item's index in the full list, not by the slice's
                // position, so they line up with the legend built below. The color list needs at
                // least as many colors as there are items.
                sliceColors.add(ConstantFields.getPieColors(mContext)[i])
            }
        }


        val graphColorList:ArrayList<LegendEntry> = ArrayList()

        // Covers every item, including negative ones that got no slice, and labels each with its
        // timestamp.
        for (i in 0 until mGraphItem.allUserData.size){
            val graphColors=LegendEntry()
            graphColors.formColor=ConstantFields.getPieColors(mContext)[i]
            graphColors.label = mGraphItem.allUserData[i].timestamp
            graphColorList.add(graphColors)
        }

        val dataset = PieDataSet(entries, "Label")
        dataset.valueTextSize =12F
        dataset.setColors(sliceColors)
        dataset.valueFormatter = MyValueFormatter()

        val data = PieData(dataset)
        data.setDrawValues(true)
        val legend = pieChart.legend
        legend.setCustom(graphColorList)
        legend.isEnabled=true
        legend.isWordWrapEnabled=true
        legend.textSize=12F


        pieChart.data = data
        pieChart.invalidate()
        pieChart.holeRadius=0F
        pieChart.transparentCircleRadius=0F
        pieChart.description.isEnabled = false
        // Slices show their share of the total. For example, values 30 and 10 are drawn as "75.00
        // %" and "25.00 %" through MyValueFormatter.
        pieChart.setUsePercentValues(true)
        pieChart.animateY(3000)
        views.add(label)
        views.add(pieChart)
        return views
    }

    inner class MyValueFormatter : IValueFormatter {
        private val mFormat: DecimalFormat

        init {
            // Gives two fixed decimals with grouping, so 1234.5 becomes "1,234.50", with
            // separators following the default locale.
            mFormat = DecimalFormat("###,###,##0.00")
        }

        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return mFormat.format(value) + " %"
        }
    }

    private fun getTimeStamp(mGraphItem:GraphModelClass){

        for (i in 0 until mGraphItem.allUserData.size) {
            if(mGraphItem.allUserData[i].floatValue>=0){

                indexMap.put(mGraphItem.allUserData[i].timestamp, mGraphItem.allUserData[i].floatValue)

            }
        }



    }

    /**
     * The margins are in pixels and the 18 text size is in sp; the title is centered across the
     * full width.
     */
    private fun getLabel(title:String):TextView{
        val label= TextView(mContext)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(25, 75, 25, 10)
        label.layoutParams=params
        label.text=title
        label.gravity= Gravity.CENTER
        label.textSize=18F
        return label
    }
}
