/*
 * Runs the Insights and Dory screens of DashboardControllerActivity against a local StudyServer.
 * setUp signs up a participant, posts one steps count through the health endpoint so the
 * leaderboard has data, launches the dashboard and waits until the study metrics are stored. One
 * test closes the insights overlay, then checks the leaderboard ranks and the references page. The
 * other opens Dory without idling the looper and checks its page, its disabled back button and its
 * overlay flag.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.DoryFragment;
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

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class InsightDashboardFragmentTest {

    private Context context;
    private DashboardControllerActivity activity;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        Participant participant = new Participant(context);
        JSONObject me = participant.signUp("insights@example.org");
        // The steps count is posted with the access token returned by sign-up, so it is credited
        // to this participant.
        participant.post(URLS.getGethealthUrl() + "/user/steps_counts/", new JSONObject()
                .put("access_token", me.getString("gethealth_user_access_token")).put("steps_counts", new JSONArray()
                        .put(new JSONObject().put("timestamp", "2026-03-02T10:00:00").put("steps", 4321).put("source_id", "x"))));
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        // the study settings name the metrics the leaderboard needs
        StandIn.await(() -> new SharedPrefMemory(context, 0, false).getStudyMetrics() != null);
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Clicks and then idles, so the fragment change and any posted work run before the next
     * lookup.
     */
    private void open(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leaderboardShowsTheRanksAndReferencesOpenTheirPage() throws Exception {
        open(R.id.insights_icon);
        // The overlay shown on first opening has its own close button, and closing it stores a
        // flag.
        open(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        assertTrue(new SharedPrefMemory(context, 0, false).getIsInsightOverlayClosed());
        open(R.id.leaderboardView);
        TextView first = activity.findViewById(R.id.txt_rank1name);
        // Ranks arrive from the server after the screen opens, so the name is awaited rather than
        // read at once.
        StandIn.await(() -> first.getText().toString().contains("Ann"));
        // This checks only that the rank-1 steps text contains a 4, as the posted 4321 does.
        assertTrue(((TextView) activity.findViewById(R.id.txt_rank1steps)).getText().toString().contains("4"));

        // Returns from the leaderboard to the Insights screen before references is opened.
        activity.findViewById(R.id.activity_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(R.id.referencesView);
        WebView page = activity.findViewById(R.id.containerView);
        // The references page loads the URL that URLS builds for the same context.
        assertEquals(new URLS(context).getRefrenceLinksWebviewUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void doryOpensItsPageWithBackAndForward() {
        // no idling: the page never finishes loading here, so its spinner would turn forever
        activity.findViewById(R.id.dory_icon).performClick();
        // Commits the fragment swap without running the looper.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof DoryFragment);
        WebView page = activity.findViewById(R.id.doryWebview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.centerwatch.com/widget/"));
        // Drawables are compared by ConstantState because each getDrawable call returns a new
        // object, while drawables from the same resource share their state. Equal states mean the
        // back button shows the disabled image.
        assertEquals(context.getDrawable(R.drawable.ic_backdisabled).getConstantState(),
                activity.findViewById(R.id.bt_webviewback).getBackground().getConstantState());
        // Tapping the overlay dismisses it and stores the closed flag.
        activity.findViewById(R.id.overlayLayout).performClick();
        assertTrue(new SharedPrefMemory(context, 0, false).getIsDoryOverlayClosed());
    }
}
