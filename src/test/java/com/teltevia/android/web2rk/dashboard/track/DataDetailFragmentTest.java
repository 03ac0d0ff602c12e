package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The track dashboard as its activity shows it, fed the replies its requests get. */
@RunWith(RobolectricTestRunner.class)
public class DataDetailFragmentTest {
    private DashboardControllerActivity activity;
    private DataDetailFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.MONTH, -2);
        SharedPrefMemory prefs = new SharedPrefMemory(activity, 0, true);
        prefs.setStartDate(new SimpleDateFormat("MM-dd-yyyy").format(joined.getTime()));
        prefs.commit();
        DashboardControllerActivity.surveyactiveList.clear();
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Mood", "Survey", 5, null, 0, "Daily", "", "", "2020-01-01"));
        new SurveyFrequencyDB(activity).addSurveys(Arrays.asList("5"));
        fragment = new DataDetailFragment();
        activity.selectFragment(fragment, "Track");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void timelineReplyFillsRingCountersAndTimeline() {
        fragment.getNetworkResponse("{\"percentage_completion\":40.0,\"timeline_data\":[{\"entry_date\":\""
                + today() + "T09:00:00\",\"id\":5,\"title\":\"Mood\",\"type\":\"Survey\",\"frequency\":\"Daily\"}]}", 104);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.requireView();
        assertEquals("40%", ((TextView) root.findViewById(R.id.progress_textnumber)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.surveynumber)).getText().toString());

        root.findViewById(R.id.radiotimeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.timeline).getVisibility());
        RecyclerView list = root.findViewById(R.id.timeline_recylerView);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, root.findViewById(R.id.collapsibleCalendarView).getVisibility());
    }

    @Test
    public void doneSurveyRowOpensItsAnswers() {
        fragment.getNetworkResponse("{\"percentage_completion\":0.0,\"timeline_data\":[]}", 104);
        fragment.getMTimeLineAdapter().onItemClick(new CalendarItemData("2026-03-02T10:00:00", 5, "Mood", "Survey", "Daily"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewAnswersFragment answers = (ViewAnswersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        answers.getNetworkResponse("{\"title\":\"<b>Mood</b>\",\"entry_date\":\"2026-03-02T10:00:00\",\"id\":\"5\",\"success\":true,"
                + "\"data\":[{\"question\":\"<p>How?</p>\",\"type\":\"text\",\"value\":\"good;;calm\"}]}", 404);
        View root = answers.requireView();
        assertEquals("Mood", ((TextView) root.findViewById(R.id.survey_title)).getText().toString());
        RecyclerView list = root.findViewById(R.id.answer_recylerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("How?", ((TextView) list.getChildAt(0).findViewById(R.id.txt_question)).getText().toString());
        assertEquals("good, calm", ((TextView) list.getChildAt(0).findViewById(R.id.txt_answer)).getText().toString());
    }

    @Test
    public void shareLinkOpensTheChooser() {
        fragment.getNetworkResponse("{\"unique_link\":\"http://127.0.0.1/s/abc\"}", 101);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1/s/abc", ((TextView) dialog.findViewById(R.id.txt_link)).getText().toString());
        dialog.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://127.0.0.1/s/abc", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToTasksOpensTrackScreen() {
        fragment.requireView().findViewById(R.id.gotoTaskScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof TrackScreen);
    }
}
