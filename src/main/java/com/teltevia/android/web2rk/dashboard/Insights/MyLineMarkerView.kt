/*
 * MPAndroidChart marker that draws a label above a highlighted chart entry. refreshContent formats
 * the entry's y value by metric: "total_sleep" hours become hours and minutes, "steps" counts get
 * a k/M-style suffix, and any other metric shows the rounded value. getOffset places the marker
 * centred above the point.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.TextView
import com.teltevia.android.web2rk.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
class MyLineMarkerView(context: Context?, layoutResource: Int, var metric:String) :
    MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)
    private var mOffset: MPPointF? = null

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry, highlight: Highlight) {
        // "###.#" rounds to at most one decimal, for example 7.46 becomes "7.5". The comma
        // replacement lets toFloat parse output from locales that use a decimal comma.
        val value:String = DecimalFormat("###.#").format(e.y).replace(",",".")

        if (metric == "total_sleep"){
            // 7.5 hours becomes 27000 seconds, shown as "7hr 30min".
            tvContent.text = calculateTime((value.toFloat() * 3600).toLong())
        }else if (metric.equals("steps",true)){
            tvContent.text = changenumberformat(value.toFloat().toLong())
        } else {
            tvContent.text = "$value"
        }

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Cached on first call, using the marker's width and height at that moment.
        if (mOffset == null) {
            // center the marker horizontally above the point
            mOffset = MPPointF(-(width / 2).toFloat(), (-height).toFloat())
        }
        return mOffset as MPPointF
    }

    /**
     * exp is the whole power of 1000. For 15300, exp is 1, giving 15.3 with 'k', shown as "15.3
     * k". Values below 1000 are shown as they are.
     */
    private fun changenumberformat(votes:Long):String {
        if (votes < 1000) return votes.toString()
        val exp = (Math.log(votes.toDouble()) / Math.log(1000.0)).toInt()
        return String.format("%.1f %c",
            votes / 1000.0.pow(exp.toDouble()), "kMGTPE"[exp - 1])
    }

    /**
     * For 27000 seconds, hours is 7 and minutes is 450 - 420 = 30.
     */
    fun calculateTime(time:Long):String{
        val hours = TimeUnit.SECONDS.toHours(time)
        val minutes = TimeUnit.SECONDS.toMinutes(time) -
                TimeUnit.SECONDS.toHours(time)* 60
        val finalTime = "$hours"+"hr $minutes"+"min"
        Log.i("TimeTime","\nHour $hours Minute $minutes")
        return finalTime
    }

}
