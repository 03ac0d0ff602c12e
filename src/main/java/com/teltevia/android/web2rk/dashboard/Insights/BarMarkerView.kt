package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.widget.TextView

import com.teltevia.android.web2rk.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class BarMarkerView(context: Context?, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView? = findViewById(R.id.tvContent)
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // Rounds to one decimal, e.g. 42.46 shows as "42.5 %", using the default locale's decimal
        // mark.
        var s = String.format("%.1f", e.y)
        tvContent!!.text = (s + " %")
        super.refreshContent(e, highlight)
    }

    private var mOffset: MPPointF? = null

    override fun getOffset(): MPPointF {
        // The offset is computed once from the size at first use and is not updated if the size
        // changes later.
        if (mOffset == null) {
            // center the marker horizontally, above the selected point
            mOffset = MPPointF(-(width / 2).toFloat(), -height.toFloat())
        }
        return mOffset!!
    }
}
