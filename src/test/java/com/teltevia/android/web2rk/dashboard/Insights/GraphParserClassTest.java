package com.teltevia.android.web2rk.dashboard.Insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphParserClassTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void barGraphKeepsOnlyAnsweredBars() {
        GraphModelClass model = GraphParserClass.getGraphData(context,
                "{\"data\":[{\"name\":\"Yes\",\"y\":60},{\"name\":\"No\",\"y\":40},{\"name\":\"Skip\"}]}",
                "Q1", "QUESTIONS", "", "BAR_GRAPH");
        assertEquals(2, model.getAllUserData().size());
        assertEquals("No", model.getAllUserData().get(1).getTimestamp());
        assertEquals(40f, model.getAllUserData().get(1).getFloatValue(), 0f);
    }

    @Test
    public void barGraphWithoutDataIsNoGraph() {
        assertNull(GraphParserClass.getGraphData(context, "{\"graph_type\":\"BAR_GRAPH\"}", "Q1", "QUESTIONS", "", "BAR_GRAPH"));
    }

    @Test
    public void sensorSeriesUnderKeyConvertSleepToHours() {
        GraphModelClass model = GraphParserClass.getGraphData(context,
                "{\"sleep\":{\"user\":[{\"timestamp\":\"2026-03-02T00:00:00\",\"total_sleep\":27000}],"
                        + "\"account\":[{\"timestamp\":\"2026-03-01T00:00:00\",\"total_sleep\":3600}]}}",
                "total_sleep", "total_sleep", "sleep", "LINEGRAPH");
        assertEquals(7.5f, model.getUsersData().get(0).getFloatValue(), 0f);
        assertEquals("02 \n Mar", model.getUsersData().get(0).getTimestamp());
        assertEquals(1, model.getAllUserData().size());
    }

    @Test
    public void lineGraphPlacesUserDaysMissingFromAllUsers() {
        GraphModelClass model = GraphParserClass.getGraphData(context,
                "{\"user_data\":[{\"timestamp\":\"2026-03-02T00:00:00\",\"value\":4}],"
                        + "\"all_data\":[{\"timestamp\":\"2026-03-01T00:00:00\",\"value\":3}]}",
                "Q2", "value", "", "LINE");
        List<View> views = new LineGraph(context).drawLineGraph(model, false);
        LineChart chart = (LineChart) views.get(1);
        assertEquals(1f, chart.getData().getDataSets().get(1).getValues().get(0).getX(), 0f);
        assertEquals("02 \n Mar", chart.getXAxis().getValueFormatter().getFormattedValue(1f, chart.getXAxis()));
    }
}
