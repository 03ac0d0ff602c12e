/*
 * Drives the track dashboard (DataDetailFragment) against the local study server. Each test starts
 * with a signed-up participant who has today's check-in observation on the server, an active daily
 * survey and a frequency record. setUp seeds the participant, the server data and the app's static
 * and database state, then shows the fragment. It waits until the progress bar is gone, so every
 * test starts from a fully loaded dashboard. The tests cover the completion ring, the calendar
 * tags, the timeline and answers views, paging to an earlier month, the share link and the jump to
 * the task list.
 */
package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.collapsablecalender.widget.CollapsibleCalendar;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import studyserver.StudyServer;

/** The track dashboard against the server stand-in: a participant who filled today's check-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackStandInTest {
    private DashboardControllerActivity activity;
    private DataDetailFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the participant signs up and before the activity loads
        // anything, because every later step talks to it over HTTP.
        StudyServer.start(StudyServer.PORT);
        Participant participant = new Participant(RuntimeEnvironment.getApplication());
        // The returned participant record supplies the id that the observation below is filed
        // under.
        JSONObject me = participant.signUp("track@example.org");
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        // Posts one answer to question 41 of survey 4, dated now in the server's "yyyy-MM-dd
        // HH:mm:ss" form, so that today counts as done for the check-in.
        participant.post(new URLS(activity).getAppBakeryBaseUrl() + "/surveys/4/observations/", new JSONObject().put("participant_id", me.getString("id")).put("observations",
                new JSONArray().put(new JSONObject().put("question_survey", "41").put("data_type", "String").put("str_value", "Rested")
                        .put("entry_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))));

        // surveyactiveList is static and outlives single tests, so it is emptied before the one
        // daily survey (id 4, starting today) is added.
        DashboardControllerActivity.surveyactiveList.clear();
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Daily check-in", "General", 4, new JSONArray(), 0,
                "daily", "", "", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // Survey 4 also has to be known to the frequency table for the dashboard to track it.
        new SurveyFrequencyDB(activity).addSurveys(Arrays.asList("4"));
        fragment = new DataDetailFragment();
        activity.selectFragment(fragment, "Track");
        // The progress bar going GONE is taken as the sign that loading has finished; the
        // fragment's view may still be null just after selectFragment, hence the first check.
        StandIn.await(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void ringTimelineAndAnswersFollowTheStandIn() throws Exception {
        View root = fragment.requireView();
        // the check-in is done, the weekly task of the participant's arm is not
        assertEquals("50%", ((TextView) root.findViewById(R.id.progress_textnumber)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.surveynumber)).getText().toString());
        // today's cell carries the done tag; expanding the calendar moves the ring's caption away
        ViewGroup table = root.findViewById(R.id.cc_table);
        // Counts every calendar cell whose done tag is visible; exactly one is expected, and it
        // must be the cell showing today's day of month.
        int tagged = 0;
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).findViewById(R.id.img_event_tag).getVisibility() == View.VISIBLE) {
                    tagged++;
                    assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                            ((TextView) row.getChildAt(c).findViewById(R.id.txt_day)).getText().toString());
                }
            }
        }
        assertEquals(1, tagged);
        // The ring's caption is hidden while the calendar is expanded and shown again when it
        // collapses, so two clicks bring back the first layout.
        root.findViewById(R.id.cc_toggle).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.progress_text).getVisibility());
        root.findViewById(R.id.cc_toggle).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress_text).getVisibility());

        // Switching to the timeline posts work to the main looper; idling lets the adapter fill
        // before its count is read.
        root.findViewById(R.id.radiotimeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView timeline = root.findViewById(R.id.timeline_recylerView);
        assertEquals(1, timeline.getAdapter().getItemCount());

        // Takes the first survey of the first day group, the done check-in, and feeds it to the
        // timeline adapter's click handler as a tap would.
        CalendarItemData done = fragment.getMainListofItems().get(0).getSurveyList().get(0);
        fragment.getMTimeLineAdapter().onItemClick(done);
        shadowOf(Looper.getMainLooper()).idle();
        // The answers screen replaces the dashboard in container_frame, so it is found there
        // instead of by tag.
        ViewAnswersFragment answers = (ViewAnswersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        // The title arrives from the server, so the wait ends once it is non-empty.
        StandIn.await(() -> ((TextView) answers.requireView().findViewById(R.id.survey_title)).getText().length() > 0);
        RecyclerView list = answers.requireView().findViewById(R.id.answer_recylerview);
        // A RecyclerView only creates child rows during layout, so without measure and layout
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Daily check-in", ((TextView) answers.requireView().findViewById(R.id.survey_title)).getText().toString());
        assertEquals("Rested", ((TextView) list.getChildAt(0).findViewById(R.id.txt_answer)).getText().toString());
    }

    @Test
    public void pagingBackAMonthShowsThatMonthsCompletion() throws Exception {
        // A start date 40 days back makes the previous month fall inside the participant's study
        // period, so paging to it has data.
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.DAY_OF_MONTH, -40);
        SharedPrefMemory prefs = new SharedPrefMemory(activity, 4, true);
        prefs.setStartDate(new SimpleDateFormat("MM-dd-yyyy").format(joined.getTime()));
        prefs.commit();
        // the check-in and the weekly task, both done on the last day of the month before
        Calendar last = Calendar.getInstance();
        // Calendar is lenient, so day 0 rolls back to the last day of the month before; for
        // example on 15 March it gives 28 or 29 February.
        last.set(Calendar.DAY_OF_MONTH, 0);
        Participant participant = new Participant(activity);
        // Posts one answer each to surveys 4 and 5, using questions "41" and "51", both dated noon
        // on that last day.
        for (int survey : new int[]{4, 5}) {
            participant.post(new URLS(activity).getAppBakeryBaseUrl() + "/surveys/" + survey + "/observations/", new JSONObject().put("observations",
                    new JSONArray().put(new JSONObject().put("question_survey", survey + "1").put("data_type", "String").put("str_value", "Done")
                            .put("entry_date", new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(last.getTime())))));
        }
        // A new fragment is shown so the dashboard loads again with the new start date and the
        // back-dated observations.
        DataDetailFragment paged = new DataDetailFragment();
        activity.selectFragment(paged, "Track");
        StandIn.await(() -> paged.getView() != null && paged.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        TextView ring = paged.requireView().findViewById(R.id.progress_textnumber);
        // The current month still shows only today's check-in: 1 of 2 tasks, 50%.
        assertEquals("50%", ring.getText().toString());

        CollapsibleCalendar calendar = paged.requireView().findViewById(R.id.collapsibleCalendarView);
        calendar.expand();
        // Paging back reloads that month, where both tasks are done (2 / 2), so the ring moves to
        // 100% once the server answers.
        calendar.findViewById(R.id.cc_prev).performClick();
        StandIn.await(() -> ring.getText().toString().equals("100%"));
    }

    @Test
    public void shareLinkComesFromTheStandIn() throws Exception {
        fragment.requireView().findViewById(R.id.sharelink).performClick();
        // The link is fetched from the server before the dialog opens, so the test waits for the
        // dialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String link = ((TextView) dialog.findViewById(R.id.txt_link)).getText().toString();
        assertTrue(link, link.startsWith(new URLS(activity).getAppBakeryBaseUrl() + "/share/"));
        dialog.findViewById(R.id.btShare).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, so the
        // inner intent is read to check the action and the text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToTasksOpensTrackScreen() {
        fragment.requireView().findViewById(R.id.gotoTaskScreen).performClick();
        // Idling commits the fragment swap before container_frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof TrackScreen);
    }
}
