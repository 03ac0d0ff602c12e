/*
 * Describes one graph, which BarGraph draws from allUserData under graphTitle.
 */
package com.teltevia.android.web2rk.dashboard.Insights

data class GraphModelClass(
    val graphTitle: String,
    val graphType: String,
    val metrics: String,
    val usersData:List<GraphDataObject>,
    val allUserData:List<GraphDataObject>
)
