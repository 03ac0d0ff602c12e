/*
 * Feeds GraphParserClass.getGraphData one JSON payload per graph kind: a bar graph built from name
 * and y pairs, and a line graph read from a sensor series nested under a key.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class GraphParserClassTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void barGraphKeepsOnlyAnsweredBars() {
        GraphModelClass model = GraphParserClass.getGraphData(context,
                "{\"data\":[{\"name\":\"Yes\",\"y\":60},{\"name\":\"No\",\"y\":40},{\"name\":\"Skip\"}]}",
                "Q1", "QUESTIONS", "", "BAR_GRAPH");
        // Three bars come in, but "Skip" has no y, so only Yes and No are kept. The name becomes
        // the label and y becomes the value, so index 1 is No at 40.
        assertEquals(2, model.getAllUserData().size());
        assertEquals("No", model.getAllUserData().get(1).getTimestamp());
        assertEquals(40f, model.getAllUserData().get(1).getFloatValue(), 0f);
    }

    @Test
    public void sensorSeriesUnderKeyConvertSleepToHours() {
        GraphModelClass model = GraphParserClass.getGraphData(context,
                "{\"sleep\":{\"user\":[{\"timestamp\":\"2026-03-02T00:00:00\",\"total_sleep\":27000}],"
                        + "\"account\":[{\"timestamp\":\"2026-03-01T00:00:00\",\"total_sleep\":3600}]}}",
                "total_sleep", "total_sleep", "sleep", "LINEGRAPH");
        // total_sleep is in seconds and is shown in hours: 27000 / 3600 = 7.5.
        assertEquals(7.5f, model.getUsersData().get(0).getFloatValue(), 0f);
        // The label is the day number, a line break and the short month name.
        assertEquals("02 \n Mar", model.getUsersData().get(0).getTimestamp());
        // The series has both user and account rows, yet only one entry lands in getAllUserData.
        assertEquals(1, model.getAllUserData().size());
    }
}
