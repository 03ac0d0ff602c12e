/*
 * Holds one graph point: BarGraph plots floatValue and labels it by timestamp.
 */
package com.teltevia.android.web2rk.dashboard.Insights

data class GraphDataObject(
    val timestamp:String,
    val floatValue:Float,
    val intValue:Int
)
