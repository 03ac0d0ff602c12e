/*
 * Shows up to three future participant visits in a list. On creation it looks for a visit response
 * cached in shared preferences. If none is stored, it requests the participant's visits from the
 * server, shows a spinner and caches the reply when it arrives. Either path ends in loadAdapter,
 * which parses the JSON, filters it through getVisits and binds the result to the RecyclerView. An
 * empty-state label is shown when no visit qualifies.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpComingVisitsFragment extends Fragment implements NetworkInterface {

    View rootView;
    JSONArray visitArray;
    TextView noUpComingVisits;
    RecyclerView recyclerView;
    APIRequests apiRequests;
    SharedPrefMemory spm;
    /**
     * Device language code, read once when the fragment is built and passed to
     * ChangeLanguage.setTextLanguage for each visit's title and description.
     */
    String language = Locale.getDefault().getLanguage();
    CircularProgressView loader;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_upcoming_visits, container, false);
        loader = rootView.findViewById(R.id.loader);
        noUpComingVisits = rootView.findViewById(R.id.no_upcoming_visits);
        spm = new SharedPrefMemory(getActivity(), 4, true);

        // Records this tab as the last one shown; VisitsFragment reads this stored name to decide
        // which child to open when it is created.
        spm.setFragment("upcoming_visits");
        spm.commit();

        String visitsResponse = spm.getVisitObject();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // An empty cache means no response has been stored yet, so the list is fetched; otherwise
        // the stored response is reused and no request is made.
        if(visitsResponse.isEmpty()){
            callServer();
        }else{
            loadAdapter(visitsResponse);
        }

        return rootView;
    }

    public void callServer(){
        /*  Visits Request*/
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation();
        // Tag that getNetworkResponse and getNetworkError check, so they react only to this
        // request.
        int REQUEST_NUMBER = 1;
        apiRequests = new APIRequests(getContext(), this);
        URLS urls = new URLS(getActivity());
        String VISIT_URL = urls.getAppBakeryBaseUrl() + "/study/participant_visits";
        // The participant id from shared preferences is appended as the last path segment.
        VISIT_URL += "/"+ spm.getPaticipantId();
        Log.i("Web2rk","url: "+VISIT_URL);
        Security sec = new Security(getActivity());
        new APIRequests(getActivity(), this).callServer(VISIT_URL, sec.getParticipantHeader(), REQUEST_NUMBER);
    }

    private ArrayList<VisitItem> getVisits(JSONObject visitResponse) {
        ArrayList<VisitItem> visitItem = new ArrayList<>();
        int count = 0;
        // optJSONArray gives null when the key is missing or is not an array, and the next check
        // treats that like an empty list.
        visitArray = visitResponse.optJSONArray("participant_visits");

        if (visitArray == null || visitArray.length() == 0) {
            noUpComingVisits.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < visitArray.length(); i++) {
                JSONObject visit = visitArray.optJSONObject(i);
                Calendar c = Calendar.getInstance();
                String visit_date = visit.optString("visit_date", "");
                // The 'Z' is matched as literal text, so the format's zone is set to UTC to read
                // the time as UTC.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // If the date fails to parse, c keeps the time it was created with, which
                    // cannot be after the later today instance, so that visit is skipped.
                    c.setTime(inputFormat.parse(visit_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar today = Calendar.getInstance();
                if (c.after(today)) {
                    // Only the first three future visits in array order are kept; the array is not
                    // sorted here, so they are the earliest only when the response already lists
                    // visits in date order.
                    if (count < 3) {
                        try {
                            visitItem.add(count, new VisitItem(ChangeLanguage.setTextLanguage(visit,"title", language),
                                    ChangeLanguage.setTextLanguage(visit,"description", language),
                                    visit_date,
                                    visit.optString("investigator_phone")));
                            count++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Covers an array that has entries but none in the future, a case the first check cannot
        // see.
        if (visitItem.size() == 0) {
            noUpComingVisits.setVisibility(View.VISIBLE);
        }
        return visitItem;
    }

    @Override
    public void getNetworkResponse(String response, int requestNumber) {
        // The raw reply is cached, so later openings of this tab and VisitDetailFragment read it
        // from shared preferences instead of the network.
        if(requestNumber == 1){
            loader.setVisibility(View.GONE);
            loadAdapter(response);
            spm.setVisitObject(String.valueOf(response));
            spm.commit();
        }
    }

    public void loadAdapter(String response){
        JSONObject visitResponse = null;
        try {
            visitResponse = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable text falls back to an empty object, so getVisits takes its no-visits
            // path and shows the empty-state label.
            visitResponse = new JSONObject();
        }
        UpComingVisitsAdapter uAdapter = new UpComingVisitsAdapter(getActivity(),getVisits(visitResponse));
        recyclerView.setAdapter(uAdapter);
    }

    @Override
    public void getNetworkError(VolleyError error, int requestNumber) {
        // On failure only the spinner is hidden; the empty-state label is left as it was.
        if(requestNumber == 1){
            loader.setVisibility(View.GONE);
        }
    }
}
