/*
 * Hosts the participant's dashboard: seven footer tabs swap fragments into container_frame, and
 * selectFragment stacks detail screens on top of them. onCreate first rebuilds the survey lists
 * and profile state from the replies cached in SharedPrefMemory. It then sends the settings,
 * consent, profile and arms requests, and the arms reply triggers the General and ActiveTask
 * survey requests. getNetworkResponse routes every reply by request code, stores it and updates
 * the static lists and profile fields. A newer consent publish date hides the footer and puts the
 * reconsent screen in place; setDefaultStyle restores the footer and the first tab.
 */
package com.teltevia.android.web2rk.dashboard;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Notifications;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.SyncDataService;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.consent.ReconsentFragment;
import com.teltevia.android.web2rk.dashboard.Connect.DeviceListViewController;
import com.teltevia.android.web2rk.dashboard.Insights.InsightDashboardFragment;
import com.teltevia.android.web2rk.dashboard.Messaging.FragmentMessageList;
import com.teltevia.android.web2rk.dashboard.Visits.VisitsFragment;
import com.teltevia.android.web2rk.dashboard.settings.SettingsFragment;
import com.teltevia.android.web2rk.dashboard.track.DataDetailFragment;
import com.teltevia.android.web2rk.dashboard.track.SurveyItem;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.databinding.ActivityDashboardBinding;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The home of a signed-up participant: a footer of tabs (track, visits, insights, Dory, connect,
 * messages, settings) whose screens replace container_frame, under a toolbar the screens share.
 * On start it loads from the study server the study settings, the consent, the participant's
 * arms and then the surveys and active tasks of those arms, and the profile surveys; each reply
 * is kept in SharedPrefMemory, so the last one serves while the server can't be reached.
 */
public class DashboardControllerActivity extends AppCompatActivity implements NetworkInterface, View.OnClickListener {

    /**
     * These lists are static, so they outlive the activity and can be read without a reference to
     * it. parseSurveys replaces them with new lists instead of changing them in place.
     */
    public static ArrayList<SurveyItem> surveyList = new ArrayList<>();
    public static ArrayList<SurveyItem> surveyactiveList = new ArrayList<>();
    /**
     * The last profile reply and whether it lists at least one survey; an empty reply leaves both
     * unchanged.
     */
    private static String profileJson = "";
    private static boolean profileSurveyAvailable = false;

    /**
     * getNetworkResponse switches on these codes, one per endpoint, so a new request needs its own
     * code and case.
     */
    private static final int REQUEST_CODE_SETTINGS = 51;
    private static final int REQUEST_CODE_ARMS = 52;
    private static final int REQUEST_CODE_SURVEYS = 53;
    private static final int REQUEST_CODE_ACTIVE_TASKS = 54;
    private static final int REQUEST_CODE_PROFILE = 55;
    private static final int REQUEST_CODE_CONSENT = 56;
    /**
     * Icon tint for unselected tabs; their text is drawn in black instead.
     */
    private static final int INACTIVE_TINT = Color.rgb(87, 87, 87);

    ActivityDashboardBinding binding;
    SharedPrefMemory sharedPrefMemory;
    APIRequests apiRequests;
    String baseUrl;
    ImageButton[] tabIcons;
    TextView[] tabTexts;

    public static String getProfileJson() {
        return profileJson;
    }

    public static boolean isProfileSurveyAvailable() {
        return profileSurveyAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dashboard);
        binding.setDashboardbind(this);
        sharedPrefMemory = new SharedPrefMemory(this, 4, true);
        sharedPrefMemory.setIsDashboardLaunched(true);
        sharedPrefMemory.commit();
        apiRequests = new APIRequests(this, this);
        baseUrl = new URLS(this).getAppBakeryBaseUrl();

        // The two arrays are parallel and in footer order: index i is the same tab in both.
        // onClick uses that to find the index to highlight.
        tabIcons = new ImageButton[]{binding.trackIcon, binding.visitIcon, binding.insightsIcon, binding.doryIcon,
                binding.connectIcon, binding.messagingIcon, binding.settingsIcon};
        tabTexts = new TextView[]{binding.trackText, binding.visitsText, binding.insightsText, binding.doryText,
                binding.connectText, binding.messagingText, binding.settingsText};
        for (int i = 0; i < tabIcons.length; i++) {
            tabIcons[i].setOnClickListener(this);
            tabTexts[i].setOnClickListener(this);
        }
        binding.syncDataView.setOnClickListener(this);
        binding.activityBackButton.setVisibility(View.GONE);
        binding.backButtonLabel.setVisibility(View.GONE);
        binding.progressView.setVisibility(View.GONE);

        // arms the hourly alarm of the step and health uploads, once
        new Notifications(this);

        // The lists are reset before the cache is parsed because static fields keep a previous
        // activity's items. The ActiveTask parse then adds its items to what the General parse put
        // in surveyactiveList.
        surveyList = new ArrayList<>();
        surveyactiveList = new ArrayList<>();
        // Cached replies let the tabs show surveys before the network answers or when it can't;
        // parseSurveys skips an empty cache.
        parseSurveys(sharedPrefMemory.getSurveyData(), "General");
        parseSurveys(sharedPrefMemory.getActiveTaskData(), "ActiveTask");
        parseProfile(sharedPrefMemory.getSurveyCacheData());
        showTabs();

        // On recreation the fragment manager restores the open screen, so a tab is picked only on
        // a fresh start.
        if (savedInstanceState == null) {
            openTab(getIntent().getStringExtra("DashboardStatus"));
        }

        // The requests run side by side and their replies can arrive in any order; each case
        // stores only its own part.
        apiRequests.callServer(baseUrl + "/study/settings/", participantHeader(), REQUEST_CODE_SETTINGS);
        apiRequests.callServer(baseUrl + "/consent/", participantHeader(), REQUEST_CODE_CONSENT);
        apiRequests.callServer(baseUrl + "/surveys/?type=Profile", participantHeader(), REQUEST_CODE_PROFILE);
        GetParticipantArms();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openTab(intent.getStringExtra("DashboardStatus"));
    }

    private void openTab(String status) {
        // Connect opens only if the study has that screen; any other status, null included, opens
        // Track.
        if ("Connect".equals(status) && sharedPrefMemory.getHasConnectScreen()) {
            onClick(binding.connectIcon);
        } else {
            onClick(binding.trackIcon);
        }
    }

    /**
     * Shows the tabs this study has: Dory, insights and connect as the study settings say,
     * messages when the participant has a messaging account; none while the footer is hidden.
     */
    private void showTabs() {
        // The footer's current visibility is reused for enabled tabs: with the footer VISIBLE,
        // has_dory true gives VISIBLE; with the footer GONE, every optional tab is GONE.
        int footer = binding.footer.getVisibility();
        binding.doryGroup.setVisibility(sharedPrefMemory.getHasDory() ? footer : View.GONE);
        binding.insightsGroup.setVisibility(sharedPrefMemory.getIsInsightsPresent() ? footer : View.GONE);
        binding.connectGroup.setVisibility(sharedPrefMemory.getHasConnectScreen() ? footer : View.GONE);
        // Messaging needs both stored ids to be nonzero.
        binding.messagingGroup.setVisibility(sharedPrefMemory.getIConnectParticipantId() != 0
                && sharedPrefMemory.getIConnectInvestigatorId() != 0 ? footer : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Fragment fragment;
        int title;
        // The sync view returns before any tab state changes.
        if (id == R.id.syncDataView) {
            // asks the health-data server to sync the participant's connected devices now
            startService(new Intent(this, SyncDataService.class));
            return;
        } else if (id == R.id.track_icon || id == R.id.track_text) {
            fragment = new DataDetailFragment();
            title = R.string.track_text;
        } else if (id == R.id.visit_icon || id == R.id.visits_text) {
            fragment = new VisitsFragment();
            title = R.string.visits_txt;
        } else if (id == R.id.insights_icon || id == R.id.insights_text) {
            fragment = InsightDashboardFragment.newInstance("");
            title = R.string.insights_text;
        } else if (id == R.id.dory_icon || id == R.id.dory_text) {
            fragment = new DoryFragment();
            title = R.string.dory_text;
        } else if (id == R.id.connect_icon || id == R.id.connect_text) {
            fragment = new DeviceListViewController();
            title = R.string.connect_text;
        } else if (id == R.id.messaging_icon || id == R.id.messaging_text) {
            fragment = new FragmentMessageList();
            title = R.string.messages;
        } else if (id == R.id.settings_icon || id == R.id.settings_text) {
            fragment = new SettingsFragment();
            title = R.string.settings_text;
        } else {
            return;
        }
        // Walks the parallel arrays until it finds the icon or text with the clicked id, giving
        // the index to highlight; for example, connect_text stops at 4.
        int tab = 0;
        while (tabIcons[tab].getId() != id && tabTexts[tab].getId() != id) tab++;
        highlightTab(tab);
        binding.topLabelTitle.setText(getResources().getString(title));
        binding.activityBackButton.setVisibility(View.GONE);
        binding.backButtonLabel.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Choosing a tab first pops every screen stacked by selectFragment, so back from a tab
        // never returns to an earlier tab's detail screen.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A new fragment is built on every click, even for the tab that is already open, so that
        // screen loads again.
        fragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit();
    }

    private void highlightTab(int selected) {
        for (int i = 0; i < tabIcons.length; i++) {
            // The selected tab gets the accent color on both icon and text; the others get the
            // grey tint and black text. The filter is cleared before it is set.
            int color = i == selected ? getResources().getColor(R.color.colorAccent) : INACTIVE_TINT;
            tabIcons[i].clearColorFilter();
            tabIcons[i].setColorFilter(color);
            tabTexts[i].setTextColor(i == selected ? color : getResources().getColor(R.color.black));
        }
    }

    /**
     * Opens a screen over the current one; back returns to it.
     */
    public void selectFragment(Fragment fragment, String tag) {
        // addToBackStack(null) brings back the previous screen on back; onClick clears these
        // entries when a tab is chosen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_frame, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the dashboard's first state: the tabs as the study has them, the first one open.
     */
    public void setDefaultStyle() {
        // The footer has to be visible before showTabs, which copies its visibility to the
        // optional tabs.
        binding.footer.setVisibility(View.VISIBLE);
        showTabs();
        onClick(binding.trackIcon);
    }

    /**
     * Loads the participant's study arms, then the surveys and active tasks of those arms.
     */
    public void GetParticipantArms() {
        // The REQUEST_CODE_ARMS case handles the reply and sends the two survey requests.
        apiRequests.callServer(baseUrl + "/participants/arms/", participantHeader(), REQUEST_CODE_ARMS);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        // Replies without a data object are dropped for every code, so the cached values stay. For
        // surveys and profile the whole reply is cached, which is the shape parseSurveys and
        // parseProfile read on the next start.
        try {
            JSONObject reply = new JSONObject(response);
            JSONObject data = reply.optJSONObject("data");
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_SETTINGS:
                    saveStudySettings(data);
                    break;
                case REQUEST_CODE_ARMS:
                    // Arm ids go into a set, so duplicates collapse, and their order in the query
                    // follows the set's iteration order.
                    HashSet<String> armIds = new HashSet<>();
                    JSONArray arms = data.optJSONArray("arm_ids");
                    for (int i = 0; arms != null && i < arms.length(); i++) {
                        armIds.add(arms.getString(i));
                    }
                    sharedPrefMemory.setArmIds(armIds);
                    sharedPrefMemory.setHasArmCalled(true);
                    sharedPrefMemory.commit();
                    // Arms 3 and 7 give "&arms=3,7" (order may vary); with no arms the query ends
                    // in "&arms=" with nothing after it.
                    String armQuery = "&arms=" + TextUtils.join(",", armIds);
                    apiRequests.callServer(baseUrl + "/surveys/?type=General" + armQuery, participantHeader(), REQUEST_CODE_SURVEYS);
                    apiRequests.callServer(baseUrl + "/surveys/?type=ActiveTask" + armQuery, participantHeader(), REQUEST_CODE_ACTIVE_TASKS);
                    break;
                case REQUEST_CODE_SURVEYS:
                    // The whole reply is stored, so the next onCreate can parse it as if it had
                    // just arrived.
                    sharedPrefMemory.setSurveyData(response);
                    sharedPrefMemory.setSurveyPublishDate(reply.optString("publish_date"));
                    sharedPrefMemory.commit();
                    parseSurveys(response, "General");
                    break;
                case REQUEST_CODE_ACTIVE_TASKS:
                    sharedPrefMemory.setActiveTaskData(response);
                    sharedPrefMemory.setActiveTaskPublishDate(reply.optString("publish_date"));
                    sharedPrefMemory.commit();
                    parseSurveys(response, "ActiveTask");
                    break;
                case REQUEST_CODE_PROFILE:
                    sharedPrefMemory.setSurveyCacheData(response);
                    sharedPrefMemory.commit();
                    parseProfile(response);
                    break;
                case REQUEST_CODE_CONSENT:
                    // publish_date is read from the top level of the reply, next to data, not from
                    // inside data.
                    checkConsent(reply.optString("publish_date"), data);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // Failures are only logged; the cached replies parsed in onCreate stay in use.
        Log.i("Web2rk", "Dashboard request " + requestCode + " failed: " + error);
    }

    private void saveStudySettings(JSONObject data) {
        // When a key is missing, Dory defaults to off and insights and connect to on; the location
        // settings keep their stored values.
        sharedPrefMemory.setHasDory(data.optBoolean("has_dory", false));
        sharedPrefMemory.setIsInsightsPresent(data.optBoolean("is_insights_present", true));
        sharedPrefMemory.setHasConnectScreen(data.optBoolean("has_connect_screen", true));
        sharedPrefMemory.setStudyMetrics(toSet(data.optJSONArray("study_metrics")));
        sharedPrefMemory.setObservationMetrics(toSet(data.optJSONArray("observation_metrics")));
        JSONObject metricsMap = data.optJSONObject("metrics_map");
        // The metrics map is stored as a JSON string, "{}" when absent.
        sharedPrefMemory.setMetricsMap(metricsMap == null ? "{}" : metricsMap.toString());
        sharedPrefMemory.setDistanceFilter(data.optString("distance_filter", sharedPrefMemory.getDistanceFilter()));
        sharedPrefMemory.setDesiredAccuracy(data.optString("desired_accuracy", sharedPrefMemory.getDesiredAccuracy()));
        sharedPrefMemory.setRefreshInterval(data.optString("refresh_interval", sharedPrefMemory.getRefreshInterval()));
        // The end of study is worked out before commit, so it is saved together with the other
        // settings.
        setEndOfStudy(data.optInt("study_days", 0));
        sharedPrefMemory.commit();
        // Applies the new tab flags at once.
        showTabs();
    }

    /**
     * The study ends study_days after the participant's start date ("MM-dd-yyyy").
     */
    private void setEndOfStudy(int studyDays) {
        // Nothing changes when study_days is 0, negative or missing, or when no start date is
        // stored.
        if (studyDays <= 0 || TextUtils.isEmpty(sharedPrefMemory.getStartDate())) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        try {
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(sharedPrefMemory.getStartDate()));
            // Calendar rolls over month ends, so 10 days after the 25th of a 30-day month lands on
            // the 5th of the next month.
            end.add(Calendar.DAY_OF_MONTH, studyDays);
            sharedPrefMemory.setEndOfStudyDate(format.format(end.getTime()));
            // The parsed date has no time of day, so the study counts as ended from midnight of
            // the end date onward, that day included.
            sharedPrefMemory.setIsEndOfStudy(!Calendar.getInstance().before(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing array gives an empty set; optString turns items that aren't strings into strings.
     */
    private static HashSet<String> toSet(JSONArray array) {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    /**
     * Fills surveyList (General surveys) and surveyactiveList (surveys and active tasks) from a
     * reply {"publish_date", "data":{"surveys":[...]}}; surveys seen for the first time are added to
     * SurveyFrequencyDB, due today.
     */
    private void parseSurveys(String json, String type) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A missing key throws before anything is assigned or written, so both lists and the
            // database stay unchanged.
            JSONArray surveys = new JSONObject(json).getJSONObject("data").getJSONArray("surveys");
            ArrayList<SurveyItem> items = new ArrayList<>();
            List<String> newIds = new ArrayList<>();
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject survey = surveys.getJSONObject(i);
                // Each survey's own type field takes precedence, with the request's type as the
                // fallback; i records the survey's position in the reply.
                SurveyItem item = new SurveyItem(survey.optString("title"), survey.optString("type", type),
                        survey.getInt("id"), survey.optJSONArray("questions"), i, survey.optString("identifier"),
                        survey.optString("frequency"), survey.optString("start_time"), survey.optString("end_time"),
                        survey.optString("createdon"));
                items.add(item);
                // A database connection is opened and closed for each survey to look up its id;
                // only ids it doesn't know are collected.
                SurveyFrequencyDB frequencyDB = new SurveyFrequencyDB(this);
                Cursor known = frequencyDB.selectSurvey(String.valueOf(item.getId()));
                if (known.getCount() == 0) {
                    newIds.add(String.valueOf(item.getId()));
                }
                known.close();
                frequencyDB.close();
            }
            if (!newIds.isEmpty()) {
                // New ids are added in one call after the loop, so ids already known keep their
                // stored frequency state.
                new SurveyFrequencyDB(this).addSurveys(newIds);
            }
            if (type.equals("General")) {
                surveyList = items;
            }
            // surveyactiveList keeps items of other types and replaces those of this type: holding
            // 3 General and 2 ActiveTask, an ActiveTask reply with 4 gives 3 General plus 4
            // ActiveTask.
            ArrayList<SurveyItem> all = new ArrayList<>();
            for (SurveyItem item : surveyactiveList) {
                if (!item.getType().equals(type)) all.add(item);
            }
            all.addAll(items);
            surveyactiveList = all;
            // a Track tab already open loads its timeline again, now with these surveys
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container_frame);
            // The isResumed check skips a fragment that isn't showing yet; during the cache parse
            // in onCreate there is none, or only a restored one.
            if (shown instanceof DataDetailFragment && shown.isResumed()) ((DataDetailFragment) shown).callTimeLineApi();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseProfile(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The raw reply is kept even when it can't be parsed; only the availability flag falls
        // back to false.
        profileJson = json;
        try {
            profileSurveyAvailable = new JSONObject(json).getJSONObject("data").getJSONArray("surveys").length() > 0;
        } catch (JSONException e) {
            profileSurveyAvailable = false;
        }
    }

    /**
     * The first consent seen is the one signed at sign-up; a later publish date means the consent
     * changed, and the participant is asked to consent again.
     */
    private void checkConsent(String publishDate, JSONObject data) {
        JSONArray screens = data.optJSONArray("screens");
        if (screens == null || TextUtils.isEmpty(publishDate)) {
            return;
        }
        String signedDate = sharedPrefMemory.getConsentGenratedDate();
        sharedPrefMemory.setConsentData(screens.toString());
        // With no stored date, the current consent counts as the signed one and no screen is
        // shown.
        if (TextUtils.isEmpty(signedDate)) {
            sharedPrefMemory.setConsentGeneratedDate(publishDate);
            sharedPrefMemory.commit();
        } else if (publishDate.compareTo(signedDate) > 0) {
            sharedPrefMemory.commit();
            showReconsent(screens.toString(), publishDate);
        } else {
            sharedPrefMemory.commit();
        }
    }

    private void showReconsent(String screens, String publishDate) {
        // Hiding the footer and then calling showTabs hides every tab, so the footer offers no way
        // off the reconsent screen; setDefaultStyle undoes this.
        binding.footer.setVisibility(View.GONE);
        showTabs();
        // commitAllowingStateLoss lets a reply that arrives after the activity has saved its state
        // still replace the screen, though that change may be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_frame, ReconsentFragment.newInstance(screens, publishDate))
                .commitAllowingStateLoss();
    }

    private HashMap<String, String> participantHeader() {
        // A new Security object is built for each request to produce the header.
        return new Security(this).getParticipantHeader();
    }
}
