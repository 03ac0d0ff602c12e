package com.teltevia.android.web2rk.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.teltevia.android.web2rk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values shared across screens: the location notification's tag and id, the chart colours and
 * the label (with unit) shown for each metric on a line chart.
 */
public class ConstantFields {

    public static final String LOCATION_REQUEST_TAG = "location_request";
    public static final int LOCATION_REQUEST_ID = 1001;

    public static Map<String, String> metricMap = new HashMap<>();

    static {
        metricMap.put("steps", "Steps");
        metricMap.put("heart_rate", "Heart rate (bpm)");
        metricMap.put("total_sleep", "Sleep (hours)");
        metricMap.put("weight", "Weight (kg)");
        metricMap.put("distance", "Distance (m)");
        metricMap.put("calories", "Calories (kcal)");
    }

    private static final int[] CHART_COLORS = {
            Color.rgb(66, 133, 244), Color.rgb(219, 68, 55), Color.rgb(244, 180, 0),
            Color.rgb(15, 157, 88), Color.rgb(171, 71, 188), Color.rgb(0, 172, 193),
            Color.rgb(255, 112, 67), Color.rgb(158, 157, 36), Color.rgb(92, 107, 192),
            Color.rgb(240, 98, 146), Color.rgb(0, 121, 107), Color.rgb(121, 85, 72)};

    /**
     * The accent colour first, then a fixed palette; enough for a year's twelve months.
     */
    public static List<Integer> getBarColors(Context context) {
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.colorAccent));
        for (int color : CHART_COLORS) {
            colors.add(color);
        }
        return colors;
    }

    public static List<Integer> getPieColors(Context context) {
        List<Integer> colors = new ArrayList<>();
        for (int color : CHART_COLORS) {
            colors.add(color);
        }
        colors.add(ContextCompat.getColor(context, R.color.colorAccent));
        return colors;
    }
}
