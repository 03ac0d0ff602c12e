/*
 * Builds a percentage bar chart from a GraphModelClass and returns it as views for a caller to
 * place in a layout. drawBarGraph turns the non-negative floatValues of allUserData into bars and
 * sets up the axes, legend, marker and data. It returns a centered title TextView followed by the
 * chart. X axis labels are blanked through formatter, so a custom legend labelled by timestamps
 * identifies the bars. Each call starts new lists, so lists returned earlier are left unchanged.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.utils.ConstantFields
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class BarGraph(var mContext: Context)
{
    private lateinit var indexMap: HashMap<String,Int>
    private lateinit var views:MutableList<View>

    // X axis labels are hidden; the legend names the bars instead
    var formatter: IAxisValueFormatter = object : IAxisValueFormatter {
        override fun getFormattedValue(v:Float, axis: AxisBase?): String {
            return ""
        }
    }

    /**
     * Returns an empty list when no value is non-negative; otherwise it returns exactly two views,
     * the title and then the chart.
     */
    fun drawBarGraph(mGraphItem : GraphModelClass): MutableList<View>
    {
        views = ArrayList()
        indexMap = HashMap()

        val barChart = BarChart(mContext)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(20, 5, 20, 15)
        barChart.layoutParams = layoutParams

        val title: TextView = getLabel(mGraphItem.graphTitle)

        val entries: MutableList<BarEntry> = ArrayList()
        // Negative values are dropped, but each bar's x stays its item's index, so [10, -1, 30]
        // gives bars at x=0 and x=2 with an empty slot at x=1.
        for (i in 0 until mGraphItem.allUserData.size) {
            val d: Float = mGraphItem.allUserData.get(i).floatValue
            if(d >= 0)
            {
                entries.add(BarEntry(i.toFloat(), d))
            }
        }

        // Returning here also skips the title, so a graph with nothing to plot adds no views.
        if(entries.size <= 0) {
            return views
        }

        val dataSets: MutableList<IBarDataSet> = ArrayList()
        val dataSet = BarDataSet(entries, "Data")
        // With alpha 0 a selected bar gets no visible shading, and no value text is drawn above
        // the bars.
        dataSet.highLightAlpha = 0
        dataSet.setDrawValues(false)
        // The legend below takes its colors from this same list, indexed by allUserData position.
        dataSet.colors = ConstantFields.getBarColors(mContext)
        dataSets.add(dataSet)

        //Customise the Left Axis
        val leftAxis: YAxis = barChart.getAxisLeft()
        val leftAxisFormatter: BarAxisValueFormatter = BarAxisValueFormatter()
        leftAxis.setDrawGridLines(false)
        // The fixed 0 to 100 range makes values read as percentages, and BarAxisValueFormatter
        // adds the % sign.
        leftAxis.setAxisMinimum(0f)
        leftAxis.setAxisMaximum(100f)
        leftAxis.setValueFormatter(leftAxisFormatter)

        //Customise the Right Axis
        val rightAxis: YAxis = barChart.getAxisRight()
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawGridLines(false)

        //Customise the bottom Axis
        val xAxis = barChart.getXAxis()
        xAxis.setValueFormatter(formatter)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setGranularityEnabled(true)
        xAxis.disableGridDashedLine()
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps x steps on whole numbers, which match the integer indices given to
        // the entries.
        xAxis.granularity = 1f
        xAxis.labelRotationAngle = -70F
        xAxis.textSize = 7F

        //Initialise the Bar Data to create chart
        val data = BarData(dataSets)
        // Bar width is in x units, so each bar fills a fifth of its one-unit slot.
        data.barWidth = 0.2f

        val legend: Legend = barChart.getLegend()
        val legendList: MutableList<LegendEntry> = java.util.ArrayList()
        // Unlike the entries, this loop also covers negative-valued items, so the legend can list
        // more labels than there are bars.
        for (i in 0 until mGraphItem.allUserData.size) {
            val entry = LegendEntry()
            entry.formColor = ConstantFields.getBarColors(mContext).get(i)
            entry.label = mGraphItem.allUserData.get(i).timestamp
            legendList.add(entry)
        }
        legend.setCustom(legendList)
        legend.setEnabled(true)
        legend.setWordWrapEnabled(true)
        legend.setTextSize(12f)

        barChart.animateY(3000)
        barChart.isClickable = false

        val description: Description = barChart.description
        description.text = ""
        // Data is set after the axes and legend are configured, and the marker shows a selected
        // bar's value with a % suffix.
        barChart.setData(data)
        var mv = BarMarkerView(mContext, R.layout.marker_textview)
        barChart.setMarker(mv)

        views.add(title)
        views.add(barChart)

        return views
    }

    /**
     * Builds a full-width, centered 18sp title with a 75px top margin.
     */
    private fun getLabel(title: String): TextView
    {
        val label = TextView(mContext)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(25, 75, 25, 10)
        label.layoutParams = params
        label.text = title
        label.gravity = Gravity.CENTER
        label.textSize = 18f

        return label
    }
}
