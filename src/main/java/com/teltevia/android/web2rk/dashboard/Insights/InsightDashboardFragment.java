/*
 * Shows the Insights hub with entry cards for a leaderboard, graphs and charts, and references and
 * links, and swaps in the matching child fragment when one is tapped or requested at creation.
 * onCreate uses resources, a bundled features file and saved preferences to decide whether the
 * leaderboard and graph sections are offered. onCreateView then hides the disabled sections, opens
 * the requested section if there is one, and tints the icons. A one-time overlay message stays
 * visible until the user dismisses it, and that choice is saved in SharedPrefMemory. Each section
 * opening is sent to Mixpanel with its title.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.AppUtils;
import com.teltevia.android.web2rk.utils.MixPanelClass;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class InsightDashboardFragment extends Fragment implements View.OnClickListener{

    Context mContext;
    ImageView leaderboardImage;
    ImageView graphschartImage;
    ImageView referencelinksImage;
    ArrayList<InsightModel> mList;

    LinearLayout leaderboardView;
    LinearLayout graphsView;
    LinearLayout referencesView;
    ConstraintLayout mConstraintLayout;
    ConstraintLayout mOverlayLayout;
    View leaderboardcard;
    View graphsandchartscard;

    TextView mOverlaymessage;
    ImageView imgclose;

    int[] refIds;

    SharedPrefMemory sharedPrefMemory;
    /**
     * Set in onCreate and read by setViewsVisibility and by the initial section switch.
     */
    boolean hasLeaderboard = false;

    HashSet<String> sensorMetricsSet;
    /**
     * Replaced in onCreate by the stored insights-present flag.
     */
    boolean hasGraphs = true;

    //screen to open when the fragment is created
    String visibleScreen = null;
    /**
     * Section title sent with the tracking event for the section opened at creation. It stays null
     * when the requested section's flag is off.
     */
    String propValue = null;

    /**
     * Asset file name read by checkHasLeaderboard for the has_leaderboard flag.
     */
    String featuresJson = "features.json";

    /**
     * Creates the fragment with the name of a section to open at once. onCreate reads it back
     * under the same key and defaults to an empty string, which opens no section.
     */
    public static InsightDashboardFragment newInstance(String visibleScreenName){
        Bundle  args = new Bundle();
        args.putString("visibleScreen", visibleScreenName);
        InsightDashboardFragment idf = new InsightDashboardFragment();
        idf.setArguments(args);
        return  idf;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        visibleScreen = getArguments().getString("visibleScreen", "");
        sharedPrefMemory = new SharedPrefMemory(mContext, 0, true);
        // Must be loaded before checkHasLeaderboard runs below, because that method looks for the
        // steps metric in this set.
        sensorMetricsSet = sharedPrefMemory.getStudyMetrics();

        String appbakeryBaseURL = getContext().getResources().getString(R.string.APPBAKERY_BASE_URL);
        // For two specific study ids on one fixed base URL the leaderboard is off without reading
        // the features file. Every other combination is decided by checkHasLeaderboard.
        if (appbakeryBaseURL.equalsIgnoreCase("https://api-host.example/api") && Integer.parseInt(getResources().getString(R.string.study_id)) == 37){
            hasLeaderboard = false;
        }else if (appbakeryBaseURL.equalsIgnoreCase("https://api-host.example/api") && Integer.parseInt(getResources().getString(R.string.study_id)) == 48){
            hasLeaderboard = false;
        }else {
            hasLeaderboard = checkHasLeaderboard();
        }
        hasGraphs = sharedPrefMemory.getIsInsightsPresent();



    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_insight, container, false);

        View backgroundView = view.findViewById(R.id.view_backgroundimg);
        backgroundView.setBackground(AppUtils.settshapelayout(getContext()));

        leaderboardcard = view.findViewById(R.id.card_view_leaderboard);
        graphsandchartscard = view.findViewById(R.id.card_view_graphsview);
        mConstraintLayout = (ConstraintLayout) view.findViewById(R.id.overlay_view);
        imgclose = (ImageView) view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        mOverlayLayout = (ConstraintLayout) view.findViewById(R.id.overlayLayout);

        mOverlayLayout.setOnClickListener(this);
        imgclose.setOnClickListener(this);
        //set message
        mOverlaymessage = (TextView) view.findViewById(R.id.txt_overlaymeassage);
        mOverlaymessage.setText(getResources().getString(R.string.insightoverlay));

        // Because dismissal is saved in preferences, the overlay stays hidden on later visits.
        if(sharedPrefMemory.getIsInsightOverlayClosed()){
            mConstraintLayout.setVisibility(View.GONE);
        }

        leaderboardView = (LinearLayout) view.findViewById(R.id.leaderboardView);
        leaderboardView.setOnClickListener(this);
        graphsView = (LinearLayout) view.findViewById(R.id.graphsView);
        graphsView.setOnClickListener(this);
        referencesView = (LinearLayout) view.findViewById(R.id.referencesView);
        referencesView.setOnClickListener(this);

        //ICONS VIEWING AND HIDING
        setViewsVisibility();

        // setViewsVisibility only hides views, so it needs the section rows and cards found above
        // before it runs.
        setViewsVisibility();

        //opening the requested section directly
        switch (visibleScreen){
            case "Leaderboard": {
                if (hasLeaderboard){
                    propValue = "Leaderboard";
                }
                LeaderBoardFragment leaderBoardFragment = new LeaderBoardFragment();
                selectFragment(leaderBoardFragment);
                MixPanelClass.trackEvent("Insights Section Clicked", "Section Title", propValue, getContext());
                break;
            }
            case "Graphs": {
                if (hasGraphs){
                    propValue = "Graphs And Charts";
                }
                KotlinGraphsandCharts kotlinGraphsandCharts = new KotlinGraphsandCharts();
                selectFragment(kotlinGraphsandCharts);
                MixPanelClass.trackEvent("Insights Section Clicked", "Section Title", propValue, getContext());
                break;
            }
            case "Reference": {
                propValue = "Reference And Links";
                ReferencesAndLinksFragment referencesAndLinksFragment = new ReferencesAndLinksFragment();
                selectFragment(referencesAndLinksFragment);
                MixPanelClass.trackEvent("Insights Section Clicked", "Section Title", propValue, getContext());
                break;
            }
        }
        //resetting visibleScreen
        visibleScreen = "";
/*
        Insights icon images
 */
        leaderboardImage = (ImageView) view.findViewById(R.id.img_leaderboard);
        graphschartImage = (ImageView) view.findViewById(R.id.img_graphschart);
        referencelinksImage = (ImageView) view.findViewById(R.id.img_reference_links);

        // The icons get the same accent tint at 90% opacity as the InsightAdapter rows.
        leaderboardImage.clearColorFilter();
        graphschartImage.clearColorFilter();
        referencelinksImage.clearColorFilter();

        leaderboardImage.setColorFilter(getResources().getColor(R.color.colorAccent));
        graphschartImage.setColorFilter(getResources().getColor(R.color.colorAccent));
        referencelinksImage.setColorFilter(getResources().getColor(R.color.colorAccent));

        leaderboardImage.setAlpha((float) 0.90);
        graphschartImage.setAlpha((float) 0.90);
        referencelinksImage.setAlpha((float) 0.90);

        return view;
    }

    /**
     * Hides a section's row and card when its flag is off. It never makes them visible again.
     */
    private void setViewsVisibility() {
        if (!hasLeaderboard){
            leaderboardView.setVisibility(View.GONE);
            leaderboardcard.setVisibility(View.GONE);
        }
        if (!hasGraphs){
            graphsView.setVisibility(View.GONE);
            graphsandchartscard.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the features asset sets has_leaderboard and the study metrics contain
     * "steps". A missing key counts as false, and any failure, such as an unreadable asset or
     * malformed JSON, also returns false.
     */
    public boolean checkHasLeaderboard(){
        try {
            JSONObject regionAttributeJSonObj = new JSONObject(SurveyUtils.loadJSONFromAsset(getContext(), featuresJson));
            boolean hasFeatureLeaderboard = regionAttributeJSonObj.optBoolean("has_leaderboard", false);
            boolean hasStepsMetric = sensorMetricsSet.contains("steps");
            if (hasFeatureLeaderboard && hasStepsMetric){
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // This local title shadows the field. It stays null for overlay taps, so those taps also
        // send the tracking event with a null title.
        String propValue = null;
        switch (v.getId()){
            case R.id.leaderboardView: {
                selectFragment(new LeaderBoardFragment());
                propValue = "Leaderboard";
                break;
            }
            case R.id.graphsView: {
                selectFragment(new KotlinGraphsandCharts());
                propValue = "Graphs And Charts";
                break;
            }
            case R.id.referencesView: {
                selectFragment(new ReferencesAndLinksFragment());
                propValue = "Reference And Links";
                break;
            }
            // Tapping the close icon or the overlay itself hides the overlay and saves that choice
            // so it is not shown again.
            case com.teltevia.android.web2rk.myhypot40.R.id.img_close:
            case R.id.overlayLayout:
                mConstraintLayout.setVisibility(View.GONE);
                sharedPrefMemory.setIsInsightOverlayClosed(true);
                sharedPrefMemory.commit();
        }
        // Sent for every click handled here, including overlay dismissals.
        MixPanelClass.trackEvent("Insights Section Clicked", "Section Title", propValue, getContext());
    }

    //Setting visible fragment----------------------------------------
    public void selectFragment(Fragment fragment){
        // Replaces whatever the activity's container_frame holds and adds the change to the back
        // stack, so Back returns to this dashboard; the leaderboard's back controls pop that
        // entry.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container_frame, fragment).addToBackStack(null);
        transaction.commit();
    }


}
