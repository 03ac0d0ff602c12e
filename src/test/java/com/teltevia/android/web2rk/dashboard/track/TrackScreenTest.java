package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTasksActivity;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.survey.SurveyUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The task list as the track dashboard opens it: a due survey or task is taken and marked done. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreenTest {
    private DashboardControllerActivity activity;
    private TrackScreen screen;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        DashboardControllerActivity.surveyactiveList.clear();
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Mood", "Survey", 5,
                new JSONArray("[{\"id\":\"q1\",\"type\":\"text\"}]"), 0, "Daily", "", "", "2026-01-01"));
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Walk", "ActiveTask", 7,
                new JSONArray("[{\"type\":\"instruction\"}]"), 1, "weekly", "", "", "2026-01-01"));
        new SurveyFrequencyDB(activity).addSurveys(Arrays.asList("5", "7"));
        screen = new TrackScreen();
        activity.selectFragment(screen, "Activities");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        RecyclerView list = screen.requireView().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void takingADueSurveySavesItAndMarksItDoneForToday() throws Exception {
        list(R.id.survey_list_view).getChildAt(0).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsonFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(5, new JSONObject(form.getStringExtra("survey_json")).getInt("id"));

        screen.onActivityResult(TrackScreen.SURVEY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("json_data", "{\"q1\":{\"type\":\"String\",\"value\":\"fine\"}}"));
        shadowOf(Looper.getMainLooper()).idle();

        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        Cursor row = new SurveyFrequencyDB(activity).selectSurvey("5");
        assertEquals(today, row.getString(row.getColumnIndex("filled_date")));
        assertEquals(SurveyUtils.getDueDateFromFilledDate("daily", today), row.getString(row.getColumnIndex("due_date")));
        assertFalse(list(R.id.survey_list_view).getChildAt(0).isEnabled());
    }

    @Test
    public void overlayClosesForGood() {
        View overlay = screen.requireView().findViewById(R.id.overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        TrackScreen again = new TrackScreen();
        activity.selectFragment(again, "Activities");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.requireView().findViewById(R.id.overlay_view).getVisibility());
    }

    @Test
    public void activeTaskOpensWithItsScreensAndItsResultIsKept() throws Exception {
        list(R.id.activetask_list_view).getChildAt(0).performClick();
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveTasksActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("instruction", new JSONObject(task.getStringExtra("taskJSON")).getJSONArray("screens")
                .getJSONObject(0).getString("type"));

        screen.onActivityResult(TrackScreen.ACTIVE_TASK_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"walk\":{\"type\":\"int\",\"value\":120}}"));
        Cursor row = new SurveyFrequencyDB(activity).selectSurvey("7");
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date()), row.getString(row.getColumnIndex("filled_date")));
        assertTrue(row.getString(row.getColumnIndex("due_date")).length() > 0);
    }
}
