/*
 * Robolectric tests of the survey upload. Each test starts StudyServer, signs a Participant up,
 * and saves answers through SurveyUtils into the survey content provider as unsynced rows. It then
 * calls RKSyncAdapter.onPerformSync directly and checks two things: the rows' is_synced and
 * is_file_synced flags, and what Participant.serverData reports the server received. The server is
 * stopped after every test, and one test stops it early so that the upload fails.
 */
package com.teltevia.android.web2rk.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.survey.SurveyUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class RKSyncAdapterTest {

    private Context context;
    private Participant participant;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        participant = new Participant(context);
        participant.signUp("sync@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Counts the survey rows whose is_synced column is "0", read through the content resolver; the
     * first test shows that each saved answer is one such row.
     */
    private int unsynced() {
        Cursor c = context.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI, null,
                "is_synced=?", new String[]{"0"}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void savedAnswersReachTheServerAndAreMarkedSynced() throws Exception {
        // Two answers, to questions 41 and 42, so two unsynced rows are expected before any sync
        // runs.
        new SurveyUtils(context).SaveSurveyData(4, "{\"41\":{\"type\":\"String\",\"value\":\"Good\"},"
                + "\"42\":{\"type\":\"int\",\"value\":7}}", "General", "Insert");
        assertEquals(2, unsynced());

        RKSyncAdapter.syncImmediately(context, 4, "survey");
        Account account = RKSyncAdapter.getSyncAccount(context);
        // syncImmediately must have turned on automatic sync for the adapter's account under the
        // survey authority.
        assertTrue(ContentResolver.getSyncAutomatically(account, SurveyContract.AUTHORITY));

        // The pass is run directly instead of through the framework's scheduler, with no provider
        // client; the test then holds on the condition that no row is left unsynced.
        new RKSyncAdapter(context, true).onPerformSync(account, new Bundle(), SurveyContract.AUTHORITY, null, new SyncResult());
        StandIn.await(() -> unsynced() == 0);

        JSONArray observations = participant.serverData().getJSONArray("observations");
        assertEquals(2, observations.length());
        // The order of the server's observations is not relied on: the one for question 41 is
        // picked by its question_survey value.
        JSONObject mood = observations.getJSONObject(0).getInt("question_survey") == 41
                ? observations.getJSONObject(0) : observations.getJSONObject(1);
        assertEquals("Good", mood.getString("str_value"));
        assertEquals("General", mood.getString("survey_type"));
    }

    @Test
    public void rejectedAnswersStayUnsynced() throws Exception {
        new SurveyUtils(context).SaveSurveyData(4, "{\"41\":{\"type\":\"String\",\"value\":\"Bad\"}}", "General", "Insert");
        // With the server stopped before the sync the post cannot succeed, so the row must not be
        // marked synced.
        StudyServer.stop();
        new RKSyncAdapter(context, true).onPerformSync(RKSyncAdapter.getSyncAccount(context), new Bundle(),
                SurveyContract.AUTHORITY, null, new SyncResult());
        // Gives the failed request time to finish, then runs whatever was posted to Robolectric's
        // paused main looper, so any late update is done before counting.
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, unsynced());
    }

    @Test
    public void anAnswerFileIsUploadedAsItsQuestionsPart() throws Exception {
        java.io.File photo = new java.io.File(context.getFilesDir(), "meal.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        // A "file" answer carries the file's path as its value; the server must record the 5
        // written bytes under question 43, and the row's is_file_synced must become 1.
        new SurveyUtils(context).SaveSurveyData(4, "{\"43\":{\"type\":\"file\",\"value\":\"" + photo.getPath() + "\"}}", "General", "Insert");
        new RKSyncAdapter(context, true).onPerformSync(RKSyncAdapter.getSyncAccount(context), new Bundle(),
                SurveyContract.AUTHORITY, null, new SyncResult());
        StandIn.await(() -> unsynced() == 0);

        JSONObject file = participant.serverData().getJSONArray("files").getJSONObject(0);
        assertEquals("43", file.getString("question_survey"));
        assertEquals("meal.jpg", file.getString("file_name"));
        assertEquals(5, file.getInt("size"));
        Cursor c = context.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI, null,
                "is_file_synced=?", new String[]{"1"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void aSecondSyncWhileTheFirstPostIsPendingDoesNotPostTheAnswersAgain() throws Exception {
        new SurveyUtils(context).SaveSurveyData(4, "{\"41\":{\"type\":\"String\",\"value\":\"Good\"}}", "General", "Insert");
        RKSyncAdapter adapter = new RKSyncAdapter(context, true);
        adapter.onPerformSync(RKSyncAdapter.getSyncAccount(context), new Bundle(), SurveyContract.AUTHORITY, null, new SyncResult());
        // Called right after the first pass, without waiting; a single observation on the server
        // shows the answer was not posted twice.
        adapter.onPerformSync(RKSyncAdapter.getSyncAccount(context), new Bundle(), SurveyContract.AUTHORITY, null, new SyncResult());
        StandIn.await(() -> unsynced() == 0);
        assertEquals(1, participant.serverData().getJSONArray("observations").length());
    }
}
