/*
 * Tests the KotlinGraphsandCharts screen inside DashboardControllerActivity against a local
 * StudyServer, with native graphics so the charts really draw. setUp signs up, posts two survey
 * observations and one steps count dated now, and stores one study metric and two observation
 * metrics. It then shows the fragment and waits until its shimmer is gone. Each test clicks a
 * range button, waits on settled again and inspects the cards of recy_graph, laying them out and
 * drawing them so that chart taps land on data.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import studyserver.StudyServer;

/** The graphs screen against the server stand-in: steps, mood and sleep of this month. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KotlinGraphsandChartsTest {
    private DashboardControllerActivity activity;
    private KotlinGraphsandCharts graphs;
    /**
     * Sign-up reply; its id and its health access token tag every posted observation and steps
     * count.
     */
    private JSONObject me;
    private Participant participant;

    /**
     * Loading is over when the shimmer placeholder is gone, so every range change below is
     * followed by waiting on this.
     */
    private boolean settled() {
        View root = graphs.requireView();
        return root.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE;
    }

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        participant = new Participant(RuntimeEnvironment.getApplication());
        me = participant.signUp("graphs@example.org");
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        // Entries are stamped with the current time, so they fall inside both this month and this
        // year.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        participant.post(new URLS(activity).getAppBakeryBaseUrl() + "/surveys/4/observations/", new JSONObject()
                .put("participant_id", me.getString("id")).put("observations", new JSONArray()
                        .put(new JSONObject().put("question_survey", "41").put("data_type", "int").put("int_value", 4).put("entry_date", now))
                        .put(new JSONObject().put("question_survey", "42").put("data_type", "String").put("str_value", "Well").put("entry_date", now))));
        participant.post(URLS.getGethealthUrl() + "/user/steps_counts/", new JSONObject()
                .put("access_token", me.getString("gethealth_user_access_token")).put("steps_counts", new JSONArray()
                        .put(new JSONObject().put("timestamp", now).put("steps", 3200))));
        // The metrics are committed before the fragment is shown. One study metric plus two
        // observation metrics gives the three cards the tests expect.
        SharedPrefMemory prefs = new SharedPrefMemory(activity, 4, true);
        prefs.setStudyMetrics(new HashSet<>(Arrays.asList("steps")));
        prefs.setObservationMetrics(new HashSet<>(Arrays.asList("mood", "sleep")));
        prefs.setMetricsMap("{\"steps\":\"\"}");
        prefs.commit();
        graphs = new KotlinGraphsandCharts();
        // selectFragment puts the graphs into the dashboard container, and idling commits it so
        // requireView works in settled.
        activity.selectFragment(graphs, "Graphs");
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(this::settled);
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void monthShowsOneCardPerMetricAndAnEarlierMonthShowsNone() throws Exception {
        View root = graphs.requireView();
        root.findViewById(R.id.buttonThisMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(this::settled);
        RecyclerView cards = root.findViewById(R.id.recy_graph);
        // There is one card per metric: steps, mood and sleep.
        assertEquals(3, cards.getAdapter().getItemCount());
        // The list gets an exact 1080x1500 size, so layout creates the rows that getChildAt reads.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1500);
        ViewGroup first = cards.getChildAt(0).findViewById(R.id.main_layout);
        assertTrue(first.getChildAt(1) instanceof LineChart);
        // The counter reads position over total, here 1 of 3.
        assertEquals("1/3", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_number)).getText().toString());
        // Drawing computes the chart geometry, so the touch below can hit a plotted point.
        cards.draw(new Canvas(Bitmap.createBitmap(1080, 1500, Bitmap.Config.ARGB_8888)));
        // a tap on the steps chart shows its marker with the day's steps
        LineChart steps = (LineChart) first.getChildAt(1);
        steps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        // The 3200 posted steps are shown in thousands: 3200 / 1000 = 3.2, followed by " k".
        assertEquals("3.2 k", ((TextView) ((MyLineMarkerView) steps.getMarker()).findViewById(R.id.tvContent)).getText().toString());

        // img_back moves to the previous month, which holds no posted data.
        root.findViewById(R.id.img_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(this::settled);
        // With an earlier month shown, forward becomes available and the no-data text appears.
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_forward).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_nodata).getVisibility());
        root.findViewById(R.id.img_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(this::settled);
        // Back on the current month, forward is hidden so the range cannot pass it, and the three
        // cards return.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.img_forward).getVisibility());
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    /**
     * Switches to the year range and binds each position into a fresh view holder itself instead
     * of reading laid-out rows. It returns the first chart whose card title reads Sleep, laid out
     * and drawn at 800x800, or null if no card matches.
     */
    private View sleepChart() throws Exception {
        View root = graphs.requireView();
        root.findViewById(R.id.buttonThisYear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.await(this::settled);
        RecyclerView cards = root.findViewById(R.id.recy_graph);
        GraphsandChartsAdapter adapter = (GraphsandChartsAdapter) cards.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GraphsandChartsAdapter.ViewHolder holder = adapter.createViewHolder(cards, 0);
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.getMLinearLayout().getChildAt(0)).getText().toString().equals("Sleep")) {
                View chart = holder.getMLinearLayout().getChildAt(1);
                chart.layout(0, 0, 800, 800);
                chart.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)));
                return chart;
            }
        }
        return null;
    }

    @Test
    public void sleepAnswersMakeAPieUpToThreeAnswersAndBarsBeyond() throws Exception {
        PieChart pie = (PieChart) sleepChart();
        // With a single sleep answer, the pie has one slice at 100.
        assertEquals(100f, pie.getData().getDataSets().get(0).getValues().get(0).getValue(), 0f);

        // Three more answers, all different and all dated now, bring the total to four.
        JSONArray more = new JSONArray();
        for (String answer : new String[]{"Fair", "Badly", "Restless"}) {
            more.put(new JSONObject().put("question_survey", "42").put("data_type", "String").put("str_value", answer)
                    .put("entry_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        participant.post(new URLS(activity).getAppBakeryBaseUrl() + "/surveys/4/observations/", new JSONObject()
                .put("participant_id", me.getString("id")).put("observations", more));
        graphs.requireView().findViewById(R.id.buttonThisMonth).performClick();
        BarChart bars = (BarChart) sleepChart();
        // Four answers give four bars.
        assertEquals(4, bars.getData().getDataSets().get(0).getValues().size());
        // each answer's share of the four, on the bars' 0-100 percent axis
        assertEquals(25f, bars.getData().getDataSets().get(0).getValues().get(0).getY(), 0f);
        // An up event at the centre of the drawn 800x800 chart selects a bar, and its marker shows
        // a percentage.
        bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 400, 0));
        assertTrue(((TextView) ((BarMarkerView) bars.getMarker()).findViewById(R.id.tvContent)).getText().toString().endsWith(" %"));
    }
}
