/*
 * Turns a JSON response string into one GraphModelClass for a chart. getGraphData picks a path
 * from graphType: "BAR_GRAPH" reads a single "data" array through getBarData, and any other type
 * reads a user array and an all/account array through getUserData. getUserData formats each
 * timestamp through convertDateFormat. Whether the second series is filled depends on two string
 * resources: the configured base URL and the study id. Missing data or a parse failure gives null
 * instead of a model.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import com.teltevia.android.web2rk.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class GraphParserClass {

    companion object {
        @JvmStatic
        val prodBaseUrl = "https://prod.example/"

        /**
         * The bar path returns null when no point survives filtering or when parsing throws, and
         * its userData stays an empty list. The other path returns null when both arrays are
         * empty. It also returns null when the production configuration with study id 48 has an
         * empty user array. Otherwise an exception is printed and mGraphModelClass is still null.
         */
        @JvmStatic
        fun getGraphData(mContext: Context, response: String, graphLabel: String, metric: String  ,key:String,graphType:String): GraphModelClass? {
            var mGraphModelClass: GraphModelClass? = null
            var generalData: List<GraphDataObject> = ArrayList()
            var userData: List<GraphDataObject> = ArrayList()
            // The match is exact and case-sensitive, so every other value, including a lowercase
            // "bar_graph", takes the line path.
            if (graphType.equals("BAR_GRAPH")) {
                try {
                    val mDataObject = JSONObject(response)
                    val mDataArray: JSONArray = mDataObject.optJSONArray("data")
                    generalData = getBarData(mDataArray)
                    if (generalData.size <= 0) {
                        return null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
                mGraphModelClass = GraphModelClass(
                    graphLabel, graphType, metric, userData, generalData
                )
            } else {
                try {
                    val mDataObject = JSONObject(response)
                    val mDataArrayUser: JSONArray
                    val mDataArrayAll: JSONArray
                    // A non-empty key reads "user" and "account" from the object stored under that
                    // key. An empty key reads "user_data" and "all_data" from the top level.
                    if(key.isNotEmpty()){
                        val mKeyTracker: JSONObject = mDataObject.optJSONObject(key)
                        mDataArrayUser = mKeyTracker.optJSONArray("user")
                        mDataArrayAll = mKeyTracker.optJSONArray("account")
                    }else{
                        mDataArrayUser = mDataObject.optJSONArray("user_data")
                        mDataArrayAll =mDataObject.optJSONArray("all_data")
                    }

                    // Only when both arrays are empty does this return; a single empty array still
                    // builds a model.
                    if (mDataArrayUser.length() <= 0 && mDataArrayAll.length() <= 0) {
                        return null
                    }
                    // A non-numeric study_id makes toInt throw, and the catch below leaves the
                    // result null.
                    val mAppbakeryBaseUrl = mContext.resources.getString(R.string.APPBAKERY_BASE_URL)
                    if (mAppbakeryBaseUrl.startsWith(prodBaseUrl)) {
                        val mStudyId = mContext.resources.getString(R.string.study_id)
                        // For study id 48 under the production URL, only the user series is
                        // parsed, so generalData stays an empty list.
                        if (mStudyId.toInt() == 48) {
                            if(mDataArrayUser.length() <= 0){
                                return null
                            }else{
                                userData= getUserData(mDataArrayUser, metric)
                            }
                        } else {
                            userData = getUserData(mDataArrayUser, metric)
                            generalData = getUserData(mDataArrayAll, metric)
                        }
                    }else{
                        userData= getUserData(mDataArrayUser, metric)
                        generalData =getUserData(mDataArrayAll, metric)
                    }
                    mGraphModelClass = GraphModelClass(
                        graphLabel, graphType, metric, userData, generalData
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return mGraphModelClass
        }

        /**
         * Each element's "name" becomes the label and its "y" the value, with -1 as the third
         * field. A missing "y" defaults to -0.1, which fails the >= 0 check, so that point is
         * skipped. For example, {"name":"A","y":3} gives ("A", 3.0, -1). A null array gives an
         * empty list.
         */
        private fun getBarData(mDataArray: JSONArray?): List<GraphDataObject> {
            val mGraphDataArrayList: MutableList<GraphDataObject> = ArrayList()
            if (mDataArray != null) {
                for (k in 0 until mDataArray.length()) {
                    val dataObject = mDataArray.optJSONObject(k)
                    val axisText = dataObject.optString("name")
                    val dotText: Float = (dataObject.optDouble("y", -0.1)).toFloat()

                    val pointValueObject: GraphDataObject
                    if (dotText >= 0) {
                        pointValueObject = GraphDataObject(axisText, dotText, -1)
                        mGraphDataArrayList.add(pointValueObject)
                    }
                }
            }
            return mGraphDataArrayList
        }

        //getting the user data
        private fun getUserData(mDataArray: JSONArray?, metric: String): List<GraphDataObject> {
            val mGraphDataArrayList: MutableList<GraphDataObject> = ArrayList()
            if (mDataArray != null) {
                for (k in 0 until mDataArray.length()) {
                    val dataObject = mDataArray.optJSONObject(k)
                    try {
                        val dateText = dataObject.optString("timestamp")
                        val dateFormat = convertDateFormat(dateText)//formating the date
                        var intValue: Int = dataObject.optInt(metric)
                        var floatValue: Float = -0.1f
                        if (metric == "total_sleep") {
                            floatValue = intValue / 3600.0f
                            intValue = -1
                        }
                        val pointValueObject = GraphDataObject(dateFormat, floatValue, intValue)
                        mGraphDataArrayList.add(pointValueObject)
                    } catch (e: Exception) {
                    }
                }
            }
            return mGraphDataArrayList
        }


        /**
         * Only the text before the first "T" is parsed as yyyy-MM-dd. The result is the day, a
         * spaced newline and the English month abbreviation. If parsing fails, showDate stays
         * null, format throws, and the catch in getUserData drops that point.
         */
        private fun convertDateFormat(timeStamp: String): String {
            val timeStampArray: List<String> = timeStamp.split("T".toRegex())
            val fromDate = timeStampArray[0]
            val simpleDateFormat = SimpleDateFormat("dd \n MMM", Locale.ENGLISH)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            var showDate: Date? = null
            try {
                showDate = sdf.parse(fromDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return simpleDateFormat.format(showDate)
        }

    }
}
