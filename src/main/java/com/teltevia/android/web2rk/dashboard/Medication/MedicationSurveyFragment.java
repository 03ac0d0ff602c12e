/*
 * Lists medications saved as JSON in shared preferences, lets the user tick entries, and on submit
 * turns the ticked ones into an observations JSON and passes them to the MedicationResponse
 * callback before popping the back stack. It also borrows the host activity's toolbar back button,
 * back label and title. setupViews wires them to this fragment, onResume shows them again, and
 * onStop or any click hides them. medicationsSelected is the state shared between the row
 * callback, the submit button state and the response builder.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.Connect.ItemClickListener;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationSurveyFragment extends Fragment implements View.OnClickListener, ItemClickListener {

    /**
     * Callback that receives the ticked medications on submit. It stays null when the fragment is
     * rebuilt through the no-argument constructor, so createResponse checks it before use.
     */
    MedicationResponse response;

    RecyclerView mMedicationRecylerView;
    MedicationSurveyAdapter mMedicationSurveyAdapter;
    ArrayList<MedicationModel> medicationsList;
    Button mSubmit;

    /**
     * Ticked medications in the order they were ticked. createResponse walks this list, so the
     * observations come out in the same order.
     */
    ArrayList<MedicationModel> medicationsSelected= new ArrayList<>();
    Gson mGson = new Gson();

    TextView toolbarLabel;
    ImageView backButton;
    TextView backButtonLabel;
    SharedPrefMemory sharedPrefMemory;
    public MedicationSurveyFragment(MedicationResponse response) {
        this.response=response;
    }

    // the fragment manager recreates a restored fragment through this one
    public MedicationSurveyFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_medication_survey, container, false);
        setupViews(view);
        mMedicationRecylerView = view.findViewById(R.id.list_medication);
        mSubmit = view.findViewById(R.id.form_submit);
        mSubmit.setOnClickListener(this);
        return view;
    }

    /**
     * Besides the fragment's own views, this reaches into the activity for the toolbar controls.
     * It therefore needs the fragment attached to an activity whose layout holds those ids.
     */
    private void setupViews(View view) {

        mMedicationRecylerView = view.findViewById(R.id.list_medication);
        mMedicationRecylerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mSubmit = view.findViewById(R.id.form_submit);
        mSubmit.setOnClickListener(this);

        backButton = getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        toolbarLabel = getActivity().findViewById(R.id.top_label_title);

        // The old filter is cleared before the white tint is set, so the arrow shows only this
        // screen's colour.
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);

        backButtonLabel.setText(getResources().getString(R.string.track_text));
        toolbarLabel.setText(getResources().getString(R.string.medicationsurveylog));
        TextViewCompat.setTextAppearance(view.findViewById(R.id.text_label), R.style.titleLabelStyle);

        // Starts empty so medicationsList is never null, even when no medications were stored.
        medicationsList = new ArrayList<>();
        sharedPrefMemory = new SharedPrefMemory(getContext(), 4, true);
        String medicationsString = sharedPrefMemory.getMedicationList();
        // With an empty stored string no adapter is attached, and the list shows nothing.
        if(!medicationsString.isEmpty()){
            Type medicationsListType = new TypeToken<Collection<MedicationModel>>(){}.getType();
            // The TypeToken gives Gson the element type, so each entry is built as a
            // MedicationModel rather than a generic map.
            medicationsList = mGson.fromJson(medicationsString, medicationsListType);

            mMedicationSurveyAdapter = new MedicationSurveyAdapter(medicationsList, getContext(), this);
            mMedicationRecylerView.setAdapter(mMedicationSurveyAdapter);
        }

    }

    /**
     * Handles submit, the back arrow and the back label alike. Only submit builds the response,
     * but every click then hides the toolbar controls, restores the title and pops this fragment
     * off the back stack.
     */
    @Override
    public void onClick(View view) {

        if(view.getId()== R.id.form_submit){

            // The selection is serialised before createResponse runs, and the JSONArray built from
            // it is only logged.
            String medicationJson = new Gson().toJson(medicationsSelected, new TypeToken<ArrayList<MedicationModel>>() {}.getType());
            createResponse();
            JSONArray medicationJsonArray = null;

            try {
                medicationJsonArray = new JSONArray(medicationJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("Web2rk",medicationJsonArray.toString());
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Hides the borrowed controls and detaches the label's listener before leaving, so the
        // screen underneath does not show them wired to this fragment.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setOnClickListener(null);
        toolbarLabel.setText(getResources().getString(R.string.track_text));
        fm.popBackStack();

    }

    /**
     * Shows the borrowed back controls each time the fragment returns to the foreground, undoing
     * what onStop did. The toolbar title is not reset here.
     */
    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setText(getResources().getString(R.string.track_text));
        backButtonLabel.setOnClickListener(this);
    }

    /**
     * Hides the back controls and detaches the label's listener whenever another screen covers
     * this one or it is leaving.
     */
    @Override
    public void onStop() {
        super.onStop();
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setText(getResources().getString(R.string.track_text));
        backButtonLabel.setOnClickListener(null);
    }

    /**
     * Row callback from the adapter, where position indexes medicationsList, so the adapter must
     * be built over that same list. Ticking adds the item, unticking removes the first element
     * equal to it, and the submit button is re-evaluated after either.
     */
    @Override
    public void onItemClick(int position, View v, boolean isChecked) {
        if(isChecked){
            medicationsSelected.add(medicationsList.get(position));
            checkSubmitButton();
        }else{
            medicationsSelected.remove(medicationsList.get(position));
            checkSubmitButton();
        }
    }

    /**
     * Enables submit only while at least one medication is ticked. Ticking one makes the size 1,
     * and the button turns enabled with white text. Unticking it brings the size back to 0, and
     * the button becomes disabled with dark grey text.
     */
    private void checkSubmitButton(){
        if(medicationsSelected.size()>0){
            mSubmit.setEnabled(true);
            mSubmit.setBackgroundResource(R.drawable.button_enabled);
            mSubmit.setTextColor(getResources().getColor(R.color.white));
        }else{
            mSubmit.setEnabled(false);
            mSubmit.setBackgroundResource(R.drawable.button_disabled);
            mSubmit.setTextColor(getResources().getColor(R.color.dark_grey_color));
        }
    }

    /**
     * Builds {"observations":[...]} with one entry per ticked medication. Each entry holds the
     * name under str_value and the medication id under question_survey. Its children array holds a
     * dosage entry and then a frequency entry, built the same way from their values and ids. For
     * one ticked model the result has one observation with two children.
     */
    private JSONObject createResponse(){
        JSONObject obj = new JSONObject();
        try {
            JSONArray array=new JSONArray();
            obj.put("observations",array);

            for (int i=0;i<medicationsSelected.size();i++){

                MedicationModel model=medicationsSelected.get(i);

                JSONObject observation=new JSONObject();
                observation.put("str_value", model.getMedicationName());
                observation.put("question_survey", model.getMedicationId());
                observation.put("entry_date","2020-04-28T00:00:00+0530");

                JSONObject dosgaeobs=new JSONObject();

                dosgaeobs.put("str_value", model.getDosage());
                dosgaeobs.put("question_survey", model.getDosageId());
                dosgaeobs.put("entry_date","2020-04-28T00:00:00+0530");

                JSONObject frequencyobs=new JSONObject();

                frequencyobs.put("str_value", model.getFrequency());
                frequencyobs.put("question_survey", model.getFrequencyId());
                frequencyobs.put("entry_date","2020-04-28T00:00:00+0530");

                JSONArray frequencyarray=new JSONArray();
                frequencyarray.put(dosgaeobs);
                frequencyarray.put(frequencyobs);

                observation.put("children", frequencyarray);
                array.put(observation);
            }

        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned and the callback below
            // still runs.
            e.printStackTrace();
        }
        // The callback receives the selected model list itself, not the JSON built above.
        if (response != null) {
            response.getResult(medicationsSelected);
        }
        return obj;
    }

}
