/*
 * Shows the details of the visit on a day chosen elsewhere, which is passed in as a millisecond
 * timestamp. It reads the visit response cached in shared preferences and converts each visit's
 * UTC date to a local day key with getDay. Every visit whose key matches the chosen day fills the
 * views. getDay also stores the formatted local date and time in dateString and timeString, which
 * the loop reads right after calling it. The activity's shared back button and label stay visible
 * while this fragment is on screen, and tapping either one pops the back stack.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitDetailFragment extends Fragment implements View.OnClickListener {

    View rootView;
    TextView titleBar, visitTitle, desc, instr, visitNo, location, status, locationLabel, dateLabel, timeLabel;
    TextView instruction, backButtonLabel;
    JSONArray visitArray;
    JSONObject visitObject;
    FragmentManager fragmentManager;
    ImageView backButton;
    String lat, lng, loc_name;
    Button locationButton;
    SharedPrefMemory spm;
    LinearLayout backButtonLayout;
    String language = Locale.getDefault().getLanguage();
    /**
     * Chosen day in epoch milliseconds, taken from the DateInMillis argument.
     */
    private long clickedDate;
    private Calendar cal = Calendar.getInstance();
    /**
     * Day-key pattern shared by onCreateView and getDay; both sides must use the same pattern and
     * locale for the string comparison to match.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
    /**
     * Written by getDay as a side effect and read just after it returns for a matching visit.
     */
    String dateString,timeString;

    /**
     * Formats the instant in the given zone with a numeric offset; for example, 22:30 UTC in a
     * UTC+2 zone becomes 00:30 of the next day followed by +0200.
     */
    public static String convertTimezone(Date mDate,TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(timeZone);

        String formattedDate = format.format(mDate);
        return formattedDate;
    }

    /**
     * Bundles the back text and the chosen day's timestamp; onCreateView reads only DateInMillis,
     * under that exact key.
     */
    public VisitDetailFragment newInstance(String goback,long date) {

        VisitDetailFragment fragment = new VisitDetailFragment();
        Bundle args = new Bundle();
        args.putString("goBackText", goback);
        args.putLong("DateInMillis", date);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_visit_detail, container, false);
        spm = new SharedPrefMemory(getActivity(), 4, true);
        String visitsResponse = spm.getVisitObject();
        // The back button, its label and the title bar live in the hosting activity's layout, not
        // this fragment's view, so they are looked up through getActivity.
        fragmentManager = getActivity().getSupportFragmentManager();
        backButton = getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        location = rootView.findViewById(R.id.location_label);
        locationButton = rootView.findViewById(R.id.location_button);
        locationLabel = rootView.findViewById(R.id.location_id);
        visitTitle = rootView.findViewById(R.id.visit_title);
        desc = rootView.findViewById(R.id.desc_text);
        instr = rootView.findViewById(R.id.instr_id);
        visitNo = rootView.findViewById(R.id.visit_id);
        titleBar = getActivity().findViewById(R.id.top_label_title);
        status = rootView.findViewById(R.id.status_id);
        dateLabel = rootView.findViewById(R.id.date_id);
        timeLabel = rootView.findViewById(R.id.time_id);

        /*Button OnClickListeners*/
        titleBar.setText(getResources().getString(R.string.visit_details));
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        locationButton.setOnClickListener(this);
        backButtonLabel.setOnClickListener(this);

        try {
            visitObject = new JSONObject(visitsResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The timestamp is formatted in the device zone into the same yyyy MM dd key that getDay
        // produces for each visit.
        clickedDate = getArguments().getLong("DateInMillis");
        cal.setTimeInMillis(clickedDate);
        String dateClicked = formatter.format(cal.getTime());
        visitArray = visitObject.optJSONArray("participant_visits");
        for (int i=0; i< visitArray.length(); i++) {
            JSONObject visit = visitArray.optJSONObject(i);
            String visit_date = visit.optString("visit_date", "");
            // Each visit on the chosen day writes into the same views, so when several match, the
            // last one in the array is what stays shown.
            if(getDay(visit_date).equals(dateClicked)) {
                visitTitle.setText(ChangeLanguage.setTextLanguage(visit,"title", language));
                desc.setText(ChangeLanguage.setTextLanguage(visit,"description", language));
                visitNo.setText(visit.optString("visit_number", ""));
                JSONObject location = visit.optJSONObject("location");

                lat = location.optString("lat");
                lng = location.optString("lng");
                loc_name = location.optString("location_name");

                JSONArray visitInstruction = visit.optJSONArray("instruction");
                String inst = "";
                try{
                    // Instructions are joined with commas, so an array of Fast and Bring ID gives
                    // "Fast, Bring ID"; a missing array throws NullPointerException here, which is
                    // caught and leaves inst empty.
                    for (int j = 0; j < visitInstruction.length(); j++) {
                        try {
                            inst = j == 0 ? (String) visitInstruction.get(j) : inst + ", " + visitInstruction.get(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                // A missing or empty instruction list falls back to the localized no-instructions
                // text.
                if(inst.isEmpty()){
                    inst = getResources().getString(R.string.no_instructions);
                }

                instr.setText(inst);
                locationLabel.setText(loc_name);
                status.setText(ChangeLanguage.setTextLanguage(visit,"visit_status", language));
                // dateString and timeString were set for this same visit by the getDay call in the
                // if condition above.
                dateLabel.setText(dateString);
                timeLabel.setText(timeString);
                // The map button is made visible only when both coordinates are non-empty; nothing
                // here hides it again.
                if(!lat.isEmpty() && !lng.isEmpty()){
                    locationButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Clears any earlier tint before applying white, so the activity's shared back icon shows
        // in white on this screen.
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown again on resume because onStop hides them whenever the fragment leaves the screen.
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.location_button:
                try {
                    // Float.valueOf throws NumberFormatException for non-numeric coordinates,
                    // which the generic catch turns into a Location not available toast;
                    // Locale.ENGLISH keeps a dot as the decimal separator in the URI.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", Float.valueOf(lat), Float.valueOf(lng), loc_name);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Restricting the intent to the maps app package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, and the first catch
                    // handles that.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Google maps not available", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Location not available", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.back_button_label:
            case R.id.activity_back_button:
                // Hides the activity-level back controls before popping, so the previous screen
                // does not inherit them.
                backButton.setVisibility(View.GONE);
                backButtonLabel.setVisibility(View.GONE);
                fragmentManager.popBackStack();
                break;
        }
    }

    /**
     * Converts a UTC server date to the device zone and returns its yyyy MM dd day key, or an
     * empty string when parsing fails, which matches no chosen day.
     */
    private String getDay(String serverDate) {
        String dateSelected = "";
        try {
            SimpleDateFormat formatterUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = formatterUTC.parse(serverDate);

            TimeZone tz = TimeZone.getDefault();
            // The local wall-clock text is parsed back below with a pattern that ends at minutes;
            // SimpleDateFormat stops there and ignores the seconds and offset, so the fields are
            // read as local time.
            serverDate = convertTimezone(startDate,tz);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
            SimpleDateFormat formatter2 = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            // hh:mm aa gives a 12-hour time with an AM/PM marker, so a local 00:30 becomes 12:30
            // with the AM marker.
            SimpleDateFormat formatter3 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

            Date date = sdf.parse(serverDate);
            c.setTime(date);
            dateSelected = formatter.format(c.getTime());
            dateString = formatter2.format(c.getTime());
            timeString = formatter3.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateSelected;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the shared back controls and drops the label's listener, so they no longer act on
        // this fragment after it leaves the screen.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setOnClickListener(null);
    }
}
