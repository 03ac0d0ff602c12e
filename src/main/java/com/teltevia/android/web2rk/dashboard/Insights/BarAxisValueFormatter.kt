/*
 * Formats axis values with digit grouping and one decimal place, followed by a percent sign.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import java.text.DecimalFormat

class BarAxisValueFormatter : IAxisValueFormatter {
    private val mFormat: DecimalFormat = DecimalFormat("###,###,###,##0.0")

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // For example, 42f becomes "42.0 %".
        return mFormat.format(value.toDouble()) + " %"
    }
}
