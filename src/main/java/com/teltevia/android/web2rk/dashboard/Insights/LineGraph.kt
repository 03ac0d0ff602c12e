/*
 * Builds the views for one insights panel: a centered title, a two-line chart comparing all-user
 * data with the current user's data, and one checkbox per line that shows or hides it.
 * drawLineGraph does all the work in order. It first maps each all-user timestamp to its index,
 * then builds both data sets from that map, then installs an axis formatter and a custom label
 * renderer that read the same indices. The created chart and data sets are kept in fields so that
 * the checkbox listeners can toggle a line's visibility and redraw the chart later.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.utils.AppUtils
import com.teltevia.android.web2rk.utils.ConstantFields
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 *
 * GraphView class to draw Linecharts.
 */
class LineGraph(var mContext: Context) {

    /**
     * Replaced on every drawLineGraph call, so the checkbox handlers always redraw the most
     * recently built chart.
     */
    lateinit var lineChart: LineChart
    var firsttime = true
    var firstlabel = ""
    private lateinit var views: MutableList<View>
    /**
     * Maps each timestamp in allUserData to its position, which becomes the chart's x value. Both
     * data sets share these x positions.
     */
    private lateinit var indexMap: HashMap<String, Int>
    private lateinit var dataSets: MutableList<ILineDataSet>
    /**
     * Kept after the draw so that checkButtonType can flip isVisible on the matching line.
     */
    lateinit var allUserDataSet : ILineDataSet
    lateinit var mySummaryDataSet : ILineDataSet
    /**
     * method to draw line chart
     * @param mGraphItem : object of GraphModelClass
     */
    fun drawLineGraph(mGraphItem: GraphModelClass, mLegend : Boolean): List<View> {
        // Rebuilt on each call so that views and indices from an earlier graph never leak into
        // this one.
        views = ArrayList()
        indexMap = HashMap()

        // Must run before getCharDataset, which looks up every point's x position in indexMap.
        getTimeStamp(mGraphItem)
        lineChart = LineChart(mContext)

        // Height 0 plus a weight lets a vertical parent LinearLayout size the chart. With weight
        // 7.5 against 0.76 for the title and for each checkbox, the chart takes most of the
        // height.
        val linechartparams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0)
        linechartparams.weight = 7.5F
        linechartparams.setMargins(20, 0, 20, 0)
        lineChart.layoutParams = linechartparams

        val label: TextView = getLabel(getLabelText(mGraphItem.graphTitle)!!)

        dataSets = ArrayList<ILineDataSet>()

        // An alpha of 153 out of 255 draws the line at about 60% opacity.
        val allUserColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.black), 153)

        val mySummaryColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.colorAccent), 153)

        val mGradientDrawable = AppUtils.createGradientColor(R.color.colorAccent, ColorUtils.setAlphaComponent
        (ContextCompat.getColor(mContext, R.color.colorAccent), 10))

        // The all-user line is drawn in mySummaryColor. The all-user checkbox below is given the
        // same color, so its tint matches the line it controls.
        allUserDataSet = getCharDataset(mGraphItem.allUserData, mContext.resources.getString(R.string.allusersummary)
                , mySummaryColor, mGradientDrawable)

        val mGradientDrawable1  = ContextCompat.getDrawable(mContext, R.drawable.graph_gradient) as GradientDrawable

        mySummaryDataSet = getCharDataset(mGraphItem.usersData, mContext.resources.getString(R.string.mysummary),
                allUserColor, mGradientDrawable1)

        dataSets.add(allUserDataSet)
        dataSets.add(mySummaryDataSet)

        // Index i holds the timestamp of allUserData[i], the same numbering as indexMap, so an x
        // value of 2 labels as allUserData[2].timestamp.
        var XAxisValues: Array<String?> = arrayOfNulls<String>(mGraphItem.allUserData.size)
         for (i in 0 until mGraphItem.allUserData.size) {
              XAxisValues[i] = mGraphItem.allUserData[i].timestamp
          }
        Log.i("Web2rk", "XAxisValues: ${XAxisValues.size}")

        // Turns an x position back into its timestamp text. Negative positions and positions past
        // the end of the array give an empty label.
        val formatter: IAxisValueFormatter =
                IAxisValueFormatter { value, axis ->
                if(value < 0){
                    ""
                }
                  else{
                    try {
                        XAxisValues[value.toInt()]!!
                    } catch (e: IndexOutOfBoundsException) {
                        ""
                    }
                    }

                 }
        lineChart.description.textSize = 10F
        lineChart.setDrawMarkers(true)
        lineChart.description.text = ""
        lineChart.animateX(3000)
        lineChart.animateY(3000)
         //get the xAxis
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.isGranularityEnabled = true
        lineChart.xAxis.granularity = 1f
        // Asks for one label per all-user point. Granularity 1 keeps labels on whole indices.
        lineChart.xAxis.labelCount = mGraphItem.allUserData.size



        var axisRight = lineChart.axisRight
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        axisRight.setDrawLabels(false)
        axisRight.setDrawAxisLine(false)
        axisRight.setDrawGridLines(false)


        var axisLeft: YAxis = lineChart.axisLeft

        val BASE_URL = mContext.resources.getString(R.string.APPBAKERY_BASE_URL)

        // The legend form and grid lines depend on whether the base URL resource starts with a
        // fixed prefix and the study_id resource parses to one fixed id. Otherwise the legend
        // keeps its default form and the left grid lines are shown.
        if (BASE_URL.startsWith("https://app-portal.example/") && (Integer.parseInt(mContext.resources.getString(R.string.study_id))==42)) {

            axisLeft.setDrawGridLines(false)

            val l =  lineChart.legend
            l.isWordWrapEnabled = true
            l.form = Legend.LegendForm.CIRCLE
            l.textSize = 12f
            l.isEnabled = mLegend

        }
        else{
            val l =  lineChart.legend
            l.isWordWrapEnabled = true
            l.textSize = 12f
            l.isEnabled = mLegend

            axisLeft.setDrawGridLines(true)
        }

             axisLeft.setDrawLabels(true)
             axisLeft.textSize = 7f
             // The y axis starts at zero. getCharDataset already drops negative values, so no
             // point falls below it.
             axisLeft.axisMinimum = 0f
             val axis1 = lineChart.xAxis
             axis1.granularity = 1f


        // With more than 40 points on either line, the x axis is limited to 11 labels so they do
        // not overlap.
        when(mGraphItem.allUserData.size > 40 || mGraphItem.usersData.size > 40){
            true ->  axis1.setLabelCount(11)
            false ->{}
        }


        axis1.valueFormatter = formatter
        axis1.textSize = 7f
        val data = LineData(dataSets)
         lineChart.data = data
         // The 15 units of bottom padding leave room for the second label row that
         // CustomXAxisRenderer draws one text height below the first.
         lineChart.setExtraOffsets(0f, 0f, 0f, 15f)
         val viewPortHandler = lineChart.viewPortHandler
         val xaxis = lineChart.xAxis
         val trans = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
         lineChart.setXAxisRenderer(CustomXAxisRenderer(viewPortHandler, xaxis, trans))
        axis1.disableGridDashedLine()
         axis1.setDrawGridLines(false)
        // Tapping a point shows this marker, which is built from the graph's metrics.
        val markerview = MyLineMarkerView(mContext, R.layout.marker_textview, mGraphItem.metrics)


        lineChart.marker = markerview

        views.add(label)
        views.add( lineChart)
        views.add(createUserCheckbox(mContext.resources.getString(R.string.allusersummary), mySummaryColor))

        // Without user data there is nothing to toggle, so no checkbox is added for the user line.
        if(mGraphItem.usersData.size > 0)
            views.add(createUserCheckbox(mContext.resources.getString(R.string.mysummary), allUserColor))

        return views

    }


    private fun getTimeStamp(mGraphItem: GraphModelClass) {

        // If a timestamp repeats, the later index overwrites the earlier one.
        for (i in 0..mGraphItem.allUserData.size - 1) {
            indexMap[mGraphItem.allUserData[i].timestamp] = i

        }

    }


    class CustomXAxisRenderer(viewPortHandler: ViewPortHandler?, xAxis: XAxis?, trans: Transformer?) :
            XAxisRenderer(viewPortHandler, xAxis, trans) {
        var firsttime = true
        var firstlabel = ""
        var prevlabel = ""
        /**
         * Draws each label as two stacked rows split at a newline. The second row is skipped when
         * it repeats the previous label's second row. For example, "Mon\nJan", "Tue\nJan",
         * "Wed\nFeb" draw as Mon/Jan, then Tue alone, then Wed/Feb.
         */
        override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, anchor: MPPointF, angleDegrees: Float) {

            val split = formattedLabel.split("\n".toRegex()).toTypedArray()
            if (formattedLabel.isNotEmpty()) {
                if (firsttime) {
                    firsttime = false
                    firstlabel = formattedLabel
                } else if (firstlabel.equals(formattedLabel, ignoreCase = true)) {
                    prevlabel = ""
                }
                if (prevlabel.equals(split[1], ignoreCase = true)) {
                    Utils.drawXAxisValue(c, split[0], x, y, mAxisLabelPaint, anchor, angleDegrees)

                } else {
                    Utils.drawXAxisValue(c, split[0], x, y, mAxisLabelPaint, anchor, angleDegrees)
                    Utils.drawXAxisValue(c, split[1], x, y + mAxisLabelPaint.textSize, mAxisLabelPaint, anchor, angleDegrees)

                    prevlabel = split[1]
                }
            }


        }


    }

    /**
     * method to create LineDataset
     * @param graphData : List of Graphdataobject
     * @param label : label for line dataset
     * @param lineColor : color of  line dataset
     */
    private fun getCharDataset(graphData: List<GraphDataObject>, label: String,
                               lineColor: Int, mGradientDrawable: GradientDrawable): ILineDataSet {
        val values: MutableList<Entry> = ArrayList()

        // Every timestamp must already be a key in indexMap. A point is plotted from intValue when
        // that is non-negative, otherwise from floatValue when that is non-negative, and is
        // skipped otherwise. For example, intValue -1 and floatValue 3.5 give an Entry at (x,
        // 3.5).
        for (data in 0..graphData.size - 1) {
            val date = graphData[data].timestamp
            val xValue = indexMap[date]

            if (graphData[data].intValue >= 0){
                values.add(Entry(xValue!!.toFloat(), graphData[data].intValue.toFloat()))

            }
            else if (graphData[data].floatValue >= 0) {
                values.add(Entry(xValue!!.toFloat(), graphData[data].floatValue))
            }

        }


        val lineChartDataset = LineDataSet(values, label)
        lineChartDataset.axisDependency = YAxis.AxisDependency.LEFT
        lineChartDataset.isHighlightEnabled = true
        lineChartDataset.lineWidth = 2f
        lineChartDataset.color = lineColor
        lineChartDataset.setCircleColor(lineColor)
        lineChartDataset.circleRadius = 2.5f
        lineChartDataset.circleHoleRadius = 0.5f
        lineChartDataset.highLightColor =Color.RED
        lineChartDataset.valueTextSize = 6f
        lineChartDataset.setDrawValues(false)  // to remove values
        lineChartDataset.valueTextColor = ContextCompat.getColor(mContext, R.color.textview_textcolor)
        lineChartDataset.fillDrawable = mGradientDrawable
        lineChartDataset.setDrawFilled(true)
        // The line is drawn as a smoothed curve rather than straight segments, and the area under
        // it is filled with the gradient.
        lineChartDataset.mode = LineDataSet.Mode.CUBIC_BEZIER
        return lineChartDataset
    }

    /**
     * method to get label text along with unit value
     * @param title: label  for linechart
     */
    private fun getLabelText(title: String): String? {

        val labelText = ConstantFields.metricMap[title]
        // Uses the metricMap text when one exists for the title, otherwise the title itself, so
        // the result is never null.
        return labelText.takeIf { it != null } ?: title
    }

    /**
     * method to get label for linechart
     * @param title: label  for linechart
     */
    private fun getLabel(title: String): TextView {

        val labelView = TextView(mContext)
        val textparams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0)
        textparams.setMargins(25, 75, 25, 0)
        textparams.weight = 0.76f
        labelView.layoutParams = textparams
        labelView.text = title
        labelView.gravity = Gravity.CENTER
        labelView.textSize = 14f

        return labelView
    }

    /**
     * method to create checkbox fro line dataset
     * @param title: label  for checkbox
     */
    private fun createUserCheckbox(title: String, buttoncolor: Int) : CheckBox{
        val checkBox = CheckBox(mContext)
        val textparams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0)
        textparams.setMargins(5, 0, 5, 0)
        textparams.weight = 0.76f
        checkBox.layoutParams = textparams
        checkBox.text = title
        checkBox.textSize = 12F
        checkBox.isChecked = true
        val scaleX = 0.78f
        val scaleY = 0.78f
        checkBox.scaleX = scaleX
        checkBox.scaleY = scaleY
        checkBox.buttonTintList = ColorStateList.valueOf(buttoncolor)
        // The listener passes the checkbox text, which is the only link back to the data set this
        // box controls.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            checkButtonType(buttonView.text, isChecked)
        }
        return checkBox
    }

    /**
     * method to handle click event on checkboxes
     * @param text: checkbox text
     * @param isChecked: if selected is true else false
     */

    private fun checkButtonType(text: CharSequence?, isChecked: Boolean){


        // Only the all-user summary string selects the all-user line. Any other text toggles the
        // user line.
        if(text!! == mContext.resources.getString(R.string.allusersummary)){
            if(!isChecked)
                allUserDataSet.isVisible = false
            else
                allUserDataSet.isVisible = true
        }
        else{
            if(!isChecked)
                mySummaryDataSet.isVisible = false
        else
            mySummaryDataSet.isVisible = true

        }
        // Changing isVisible does not redraw the chart by itself, so invalidate forces the new
        // visibility to show.
        lineChart.invalidate();
    }



}
