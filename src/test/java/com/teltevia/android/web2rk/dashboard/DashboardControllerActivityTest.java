/*
 * Drives DashboardControllerActivity under Robolectric against a local StudyServer that is started
 * before each test and stopped after it, with a participant signed up in setUp. Each test launches
 * the activity through start with a DashboardStatus extra. It then reads the fragment in
 * container_frame through shown and the header text through title. The tests cover loading the
 * study and moving between tabs, the sync service and its notification, opening straight on the
 * Connect tab, and the reconsent flow, which hides the footer until three consent forms come back
 * with RESULT_OK.
 */
package com.teltevia.android.web2rk.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.SyncDataService;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.consent.CreatePdfService;
import com.teltevia.android.web2rk.consent.ReconsentFragment;
import com.teltevia.android.web2rk.dashboard.Connect.DeviceListViewController;
import com.teltevia.android.web2rk.dashboard.settings.SettingsFragment;
import com.teltevia.android.web2rk.dashboard.track.DataDetailFragment;
import com.teltevia.android.web2rk.dashboard.track.SurveyItem;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardControllerActivityTest {

    /**
     * Application context, used by the launch helper and by every SharedPrefMemory read in the
     * assertions.
     */
    private Context context;
    /**
     * Signed-up participant whose server-side record is read back to see that a sync reached the
     * server.
     */
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        participant.signUp("dash@example.org");
        // surveyList and surveyactiveList are static, so they outlive a single test; resetting
        // them stops the await conditions below from being met by data loaded in an earlier test.
        DashboardControllerActivity.surveyList = new ArrayList<>();
        DashboardControllerActivity.surveyactiveList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        // Stopping the server frees the port, so the next setUp can start it again on
        // StudyServer.PORT.
        StudyServer.stop();
    }

    /**
     * setup() runs create, start and resume, so the views exist when this returns. An empty status
     * opens the default tab, which the tests below show by the Track title.
     */
    private DashboardControllerActivity start(String status) {
        Intent intent = new Intent(context, DashboardControllerActivity.class).putExtra("DashboardStatus", status);
        return Robolectric.buildActivity(DashboardControllerActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper first, so fragment transactions queued by a click are committed before
     * container_frame is read.
     */
    private static Fragment shown(DashboardControllerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    private static String title(DashboardControllerActivity activity) {
        return ((TextView) activity.findViewById(R.id.top_label_title)).getText().toString();
    }

    @Test
    public void loadsTheStudyAndOpensEachTabAndPushedScreens() throws Exception {
        DashboardControllerActivity activity = start("");
        // Waits until the profile survey flag is set, the survey list is filled and exactly three
        // active items are loaded.
        StandIn.await(() -> DashboardControllerActivity.isProfileSurveyAvailable()
                && !DashboardControllerActivity.surveyList.isEmpty() && DashboardControllerActivity.surveyactiveList.size() == 3);
        SurveyItem daily = DashboardControllerActivity.surveyList.get(0);
        assertEquals("Daily check-in", daily.getTitle());
        assertEquals("daily", daily.getFrequency());
        boolean hasTask = false;
        for (SurveyItem item : DashboardControllerActivity.surveyactiveList) hasTask |= item.getType().equals("ActiveTask");
        assertTrue(hasTask);
        // Loading the study also records that the arm call happened and stores the study metrics,
        // which must include steps.
        assertTrue(new SharedPrefMemory(context, 0, false).getHasArmCalled());
        assertTrue(new SharedPrefMemory(context, 0, false).getStudyMetrics().contains("steps"));
        assertEquals(context.getString(R.string.track_text), title(activity));

        activity.findViewById(R.id.syncDataView).performClick();
        // The click does not run the sync itself; it only queues a start of SyncDataService, which
        // is taken here and run by hand through handleIntent.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
        SyncDataService service = Robolectric.buildIntentService(SyncDataService.class, sync).create().handleIntent().get();
        // The sync is done once the server's participant record gains a last_sync field.
        StandIn.await(() -> participant.serverData().getJSONObject("participant").has("last_sync"));
        // tapping the sync notification opens the dashboard's Connect tab
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        assertEquals("Connect", shadowOf((Application) context).getNextStartedActivity().getStringExtra("DashboardStatus"));

        // The settings icon swaps Settings into the container and retitles the header.
        activity.findViewById(R.id.settings_icon).performClick();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(context.getString(R.string.settings_text), title(activity));

        activity.findViewById(R.id.gotoProfileLink).performClick();
        assertTrue(shown(activity) instanceof MyProfileEditViewController);
        assertEquals(context.getString(R.string.profile_txt), title(activity));
        // Back pops the profile screen and restores both the Settings fragment and its title.
        activity.findViewById(R.id.activity_back_button).performClick();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(context.getString(R.string.settings_text), title(activity));
    }

    @Test
    public void theFirstOpeningOfTrackShowsTheDaysItems() throws Exception {
        DashboardControllerActivity activity = start("");
        // The default tab is the Track screen, a DataDetailFragment.
        DataDetailFragment track = (DataDetailFragment) shown(activity);
        // The items are ready only when three active items are loaded and the progress bar has
        // been hidden.
        StandIn.await(() -> DashboardControllerActivity.surveyactiveList.size() == 3
                && track.requireView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Switching to the timeline view must list at least one item on the very first opening of
        // the tab.
        track.requireView().findViewById(R.id.radiotimeline).performClick();
        assertTrue(((RecyclerView) track.requireView().findViewById(R.id.timeline_recylerView)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void connectStatusOpensTheConnectTab() {
        // "Connect", the same status value the sync notification sends, opens the device list
        // directly.
        DashboardControllerActivity activity = start("Connect");
        assertTrue(shown(activity) instanceof DeviceListViewController);
        assertEquals(context.getString(R.string.connect_text), title(activity));
    }

    @Test
    public void aRepublishedConsentAsksForConsentAgain() throws Exception {
        // The consent date is written and committed before the activity starts, so the dashboard
        // reads it at launch and shows ReconsentFragment instead of a tab.
        SharedPrefMemory spm = new SharedPrefMemory(context, 4, true);
        spm.setConsentGeneratedDate("2025-12-01 09:00:00");
        spm.commit();
        DashboardControllerActivity activity = start("");
        StandIn.await(() -> shown(activity) instanceof ReconsentFragment);
        // The footer is hidden while the participant reconsents.
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        Participant.layout(activity.getWindow().getDecorView());
        // The insights tab icon stays gone as long as the footer is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.insights_icon).getVisibility());

        // the consent screens, the review, then the signature form of reconsent_signature.json
        activity.findViewById(R.id.get_code_link).performClick();
        // Each form is started for a result. Returning RESULT_OK and idling lets the activity
        // start the next form, in this order.
        for (String form : new String[]{"consent_overview", "consent_review", "signature"}) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            assertTrue(next.intent.getStringExtra("survey_json").contains(form));
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A new SharedPrefMemory is read after the flow to see what the activity saved.
        spm = new SharedPrefMemory(context, 4, true);
        // The stored consent date is replaced by the date of the consent just signed, and the
        // reconsent flag is cleared.
        assertEquals("2026-01-05 09:00:00", spm.getConsentGenratedDate());
        assertFalse(spm.isReConsentScreenVisible());
        // A PDF of the new consent is requested by starting CreatePdfService.
        assertTrue(shadowOf((Application) context).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(CreatePdfService.class.getName())));
        // Finishing the flow shows the footer again and takes ReconsentFragment out of the
        // container.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
        assertFalse(shown(activity) instanceof ReconsentFragment);
        // the footer comes back with the study's tabs only (study.json: insights, no Dory)
        Participant.layout(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.insights_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dory_icon).getVisibility());
    }
}
