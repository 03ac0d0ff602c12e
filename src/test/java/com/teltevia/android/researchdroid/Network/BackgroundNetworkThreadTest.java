/*
 * Checks that BackgroundNetworkThread hands the server's reply to its OnTaskCompleted listener,
 * for a GET and for a JSON string POST. A local StudyServer is started before each test and
 * stopped after it. The shared listener stores the reply in result and sets done. run() starts the
 * thread and waits in StandIn.await, which idles the main looper until done is true or ten seconds
 * pass. Each test then parses result as JSON.
 */
package com.teltevia.android.researchdroid.Network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundNetworkThreadTest {

    private Context context;
    private boolean done;
    private String result;

    /**
     * result is assigned before done, so once the wait sees done the reply is already in place.
     */
    private final OnTaskCompleted listener = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String r) {
            result = r;
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    private void run(BackgroundNetworkThread thread) throws Exception {
        // Clears done so that only this execution's callback ends the wait.
        done = false;
        // The parameter map is empty; the URL, method and body come from the constructor and
        // setData instead.
        thread.execute(new HashMap<String, String>());
        StandIn.await(() -> done);
    }

    @Test
    public void getReplyReachesTheListener() throws Exception {
        String url = new URLS(context).getAppBakeryBaseUrl() + "/study/settings/";
        run(new BackgroundNetworkThread(listener, context, Constant.GREQUEST, url, null,
                new Security(context).getStudyToken()));
        // The settings reply must carry "steps" as the first entry of data.study_metrics.
        assertEquals("steps", new JSONObject(result).getJSONObject("data").getJSONArray("study_metrics").getString(0));
    }

    @Test
    public void jsonStringPostReachesTheServer() throws Exception {
        String base = new URLS(context).getAppBakeryBaseUrl();
        BackgroundNetworkThread post = new BackgroundNetworkThread(listener, context, Constant.JSPREQUEST,
                base + "/participants/", null, new Security(context).getStudyToken());
        // The body is a raw JSON string set before execute, and the assertion reads first_name
        // back from the reply's data.
        post.setData("{\"email\":\"bg@example.org\",\"first_name\":\"Bo\"}");
        run(post);
        assertEquals("Bo", new JSONObject(result).getJSONObject("data").getString("first_name"));
    }
}
