/*
 * Shows the user's saved medications and lets them add, edit and delete entries. The list is read
 * from SharedPrefMemory as Gson JSON when the view is built. Every change goes through
 * saveDataUpdateView, which refreshes the list and writes it back. Adding and editing both launch
 * JsonFormActivity with a survey chosen from DashboardControllerActivity.surveyList by base URL.
 * Results return to onActivityResult: request code 1 appends, and request code 2 replaces the
 * entry at editQuestionPosition, which onEditClick sets beforehand. The toolbar back controls
 * belong to the host activity, so the fragment shows them while resumed and hides them on stop or
 * when going back.
 */
package com.teltevia.android.web2rk.dashboard.Medication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Survey;
import com.teltevia.android.web2rk.dashboard.track.SurveyItem;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicationAddFragment extends Fragment implements View.OnClickListener, MedicationListener {

    /**
     * Looked up in the host activity rather than in this fragment's layout, so changes to them
     * outlive the fragment unless onStop or the back handler undoes them.
     */
    TextView toolbarLabel,backButtonLabel;
    ImageView backButton;
    private String SURVEY_JSON_PATH = "general_survey.json";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Button mAddMedication;
    Gson mGson=new Gson();
    JSONObject surveyJson;
    RecyclerView mRecyclerView;
    TextView mNoTextView;
    /**
     * Passed to the adapter in setupRecylerview and then changed in place, after which the adapter
     * is only told to refresh; createView may replace it with the saved list before any adapter is
     * built.
     */
    ArrayList<MedicationModel> mMedicationList = new ArrayList<>();
    SharedPrefMemory sharedPrefMemory;
    MedicationAdapter mMedicationAdapter;
    /**
     * Index of the entry being edited, or -1 when no edit is pending; onEditClick sets it and a
     * request code 2 result consumes it and resets it.
     */
    private int editQuestionPosition=-1;

    public MedicationAddFragment() {
    }

    public static MedicationAddFragment newInstance() {
        MedicationAddFragment fragment = new MedicationAddFragment();;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.fragment_medication, container, false);
        createView(view);
        return view;
    }

    /**
     * Wires the activity toolbar, the add button and the list, then loads the saved medications
     * and picks the survey template used for edits; it runs from onCreateView, so it repeats
     * whenever the view is rebuilt.
     */
    private void createView(View view) {
        backButton = getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        toolbarLabel = getActivity().findViewById(R.id.top_label_title);
        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);
        backButtonLabel.setText(getResources().getString(R.string.action_settings));
        toolbarLabel.setText(getResources().getString(R.string.medications));
        mAddMedication=view.findViewById(R.id.bt_addmedic);
        // The first character of the add label is drawn at 1.25 times its size, so for Add the
        // span covers only A; substring(0, 1) throws on an empty string, so the resource must not
        // be empty.
        String add_text = getString(R.string.add);
        String big_text = add_text.substring(0, 1);
        Spannable word = new SpannableString(add_text);
        word.setSpan(new RelativeSizeSpan(1.25f), 0, big_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddMedication.setText(word);
        mRecyclerView=view.findViewById(R.id.medic_list);
        mNoTextView=view.findViewById(R.id.text_no_view);
        TextView mTxtLabel= view.findViewById(R.id.text_label);
        TextViewCompat.setTextAppearance(mTxtLabel, R.style.titleLabelStyle);
        //check if medication list exist in shared preferences
       sharedPrefMemory=new SharedPrefMemory(getContext(), 4,true);
        String mMedication=sharedPrefMemory.getMedicationList();
        // An empty string means nothing is saved, and saveDataUpdateView writes exactly that when
        // the list empties; in that case the list is not set up here and the layout's initial
        // visibility stays.
        if (!mMedication.isEmpty()){
            // Gson builds an ArrayList for a Collection type, which the assignment to the
            // ArrayList field relies on.
            Type type = new TypeToken<Collection<MedicationModel>>(){}.getType();
            mMedicationList=mGson.fromJson(mMedication,type);
            setupRecylerview();
        }
        mAddMedication.setOnClickListener(this);
        String baseUrl = getContext().getResources().getString(R.string.APPBAKERY_BASE_URL);
        // Picks the add-medication survey for the current base URL: id 233 on prod, 1606 on
        // staging, 1540 elsewhere. onEditClick uses it as the template for prefilling a form. If no survey
        // matches, surveyJson stays null.
        for (int i = 0; i < DashboardControllerActivity.surveyList.size(); i++) {
            // Each match overwrites surveyJson, so if several items match, the last one in
            // surveyList wins.
            SurveyItem surveyItem = DashboardControllerActivity.surveyList.get(i);
            int surveyID = surveyItem.getId();

            if (baseUrl.equalsIgnoreCase("https://prod.example/api")) {
               if (surveyID == 233) {
                   try {
                        surveyJson = Survey.getSurveyObject(surveyItem);
                        surveyJson.put("title", "Add Medication");
                    } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
                } else if (baseUrl.equalsIgnoreCase("https://staging.example/api")) {
                if (surveyID == 1606) {
                     try {
                       surveyJson = Survey.getSurveyObject(surveyItem);
                       surveyJson.put("title", "Add Medication");
                    } catch (JSONException e) {
                        e.printStackTrace();
                     }
            }
        } else if (surveyID == 1540) {
                // the survey the add button uses on any other base
                surveyJson = Survey.getSurveyObject(surveyItem);
        }
        }
    }

    /**
     * Builds a new adapter on mMedicationList with this fragment as its MedicationListener, so row
     * edit and delete actions reach onEditClick and onItemDelete; it is called on load when saved
     * data exists, or from saveDataUpdateView on the first change.
     */
    private void setupRecylerview() {
        mNoTextView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mMedicationAdapter = new MedicationAdapter(mMedicationList,getContext(),this);
        mRecyclerView.setAdapter(mMedicationAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button_label:
            case R.id.activity_back_button:
                // The controls are hidden and the title reset before popping, because they live in
                // the activity and would otherwise stay on the previous screen.
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                backButton.setVisibility(View.GONE);
                backButtonLabel.setVisibility(View.GONE);
                backButtonLabel.setOnClickListener(null);
                toolbarLabel.setText(getResources().getString(R.string.action_settings));

                supportFragmentManager.popBackStack();
                break;
            // Request code 1 marks the form as an add, which onActivityResult appends.
            case R.id.bt_addmedic:
                JSONObject jsonObject=new JSONObject();
                String baseUrl = getContext().getResources().getString(R.string.APPBAKERY_BASE_URL);
                // Every matching survey starts its own form. The loop below for id 1540 applies
                // only when the base URL is neither prod nor staging, as in createView.
                for (int i=0;i<DashboardControllerActivity.surveyList.size();i++){
                    SurveyItem surveyItem = DashboardControllerActivity.surveyList.get(i);
                    int surveyID = surveyItem.getId();

                    if (baseUrl.equalsIgnoreCase("https://prod.example/api")) {
                        if (surveyID == 233) {
                            try {
                                jsonObject = Survey.getSurveyObject(surveyItem);
                                jsonObject.put("title", "Add Medication");
                                if (jsonObject != null) {


                                    Intent intent = new Intent(getActivity(), JsonFormActivity.class);
                                    intent.putExtra("survey_json", String.valueOf(jsonObject));
                                    startActivityForResult(intent, 1);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (baseUrl.equalsIgnoreCase("https://staging.example/api")) {

                        if (surveyID == 1606) {
                            try {
                                jsonObject = Survey.getSurveyObject(surveyItem);
                                jsonObject.put("title", "Add Medication");
                                if (jsonObject != null) {

                                    Intent intent = new Intent(getActivity(), JsonFormActivity.class);
                                    intent.putExtra("survey_json", String.valueOf(jsonObject));
                                    startActivityForResult(intent, 1);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                for (int i=0;i<DashboardControllerActivity.surveyList.size();i++){
                    SurveyItem surveyItem = DashboardControllerActivity.surveyList.get(i);
                    int surveyID = surveyItem.getId();
                    if (surveyID == 1540 && !baseUrl.equalsIgnoreCase("https://prod.example/api")
                            && !baseUrl.equalsIgnoreCase("https://staging.example/api")) {
                        // The title put sits in its own try, so a JSONException leaves the survey
                        // without the title but the form is still launched.
                        jsonObject=  Survey.getSurveyObject(surveyItem);

                        try {
                            jsonObject.put("title", "Add Medication");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject!=null){


                            Intent intent = new Intent(getActivity(), JsonFormActivity.class);
                            intent.putExtra("survey_json", String.valueOf(jsonObject));
                            startActivityForResult(intent, 1);

                        }
                    }
                }
                break;
        }
    }
    /**
     * A RESULT_CANCELED result is only logged; a RESULT_OK result is turned into a MedicationModel
     * and applied according to the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            String status;
            // data can be null on cancel; the exception from getStringExtra then lands in the
            // catch and status becomes empty, which logs the back-button message.
            try {
                status=data.getStringExtra("status");
            } catch (Exception e) {
                status = "";
                e.printStackTrace();
            }
            if (status.equals("NO_QUESTIONS")) {
                Log.i("Web2rk","No Questions found in Profile Survey");
            } else {
                Log.i("Web2rk","Back button clicked");
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            try {
                // A parse failure or any exception below is printed by the catch at the end rather
                // than passed on.
                MedicationModel medicationObject = Parser.getMedicationObject(data);
                if (medicationObject == null){
                    return;
                }
                // contains uses MedicationModel.equals, which compares name, dosage and frequency
                // ignoring case, so a result matching any entry is refused for both add and edit.
                // For example, if abc/10mg/daily exists and a form returns ABC/10mg/Daily, the
                // toast shows and the list is not changed.
                if (mMedicationList.contains(medicationObject)){
                    Toast.makeText(getContext(),getContext().getString(R.string.medicationcantbeedited),Toast.LENGTH_SHORT).show();
                } else if (requestCode==2 && editQuestionPosition>-1) {
                    mMedicationList.remove(editQuestionPosition);
                    mMedicationList.add(editQuestionPosition,medicationObject);
                    editQuestionPosition=-1;
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.medicationupdated),Toast.LENGTH_SHORT).show();
                }else if (requestCode==1) {
                    mMedicationList.add(medicationObject);
                    Toast.makeText(getContext(),getContext().getString(R.string.medicationadded),Toast.LENGTH_SHORT).show();
                }
                //fill adapter
                saveDataUpdateView();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Every list change ends here: it refreshes the view and rewrites the stored JSON. An empty
     * list is stored as an empty string, which createView treats as nothing saved, and the
     * no-medication label replaces the list.
     */
    private void saveDataUpdateView() {
        // The adapter is null when the view was built with nothing saved, so the first added entry
        // creates it.
        if (mMedicationAdapter==null){
            setupRecylerview();
        }else {
            mMedicationAdapter.notifyDataSetChanged();
        }
        if (mMedicationList.size()<1){
            mNoTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            sharedPrefMemory.setMedicationList("");
        }else {
            String jsonList = mGson.toJson(mMedicationList);
            sharedPrefMemory.setMedicationList(jsonList);
            mNoTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        sharedPrefMemory.commit();
    }

    @Override
    public void onEditClick(int position) {
        editQuestionPosition=position;
        String medicationJson = Parser.getMedicationJson(mMedicationList.get(position),String.valueOf(surveyJson));
        Intent intent = new Intent(getActivity(), JsonFormActivity.class);
        intent.putExtra("survey_json", medicationJson);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onItemDelete(int position) {
        alertForDelete(position);
    }

    @Override
    public void onStop() {
        super.onStop();
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setText(getResources().getString(R.string.action_settings));
        backButtonLabel.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setText(getResources().getString(R.string.action_settings));
        backButtonLabel.setOnClickListener(this);
    }
    /**
     * Keep is the positive button and only closes the dialog; Remove is the negative one and
     * deletes the entry at position, which is captured when the dialog is built, then persists the
     * change through saveDataUpdateView.
     */
    public void alertForDelete(int position) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        String message = getContext().getResources().getString(R.string.removemedication);
        alert.setPositiveButton(getContext().getResources().getString(R.string.keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNegativeButton(Html.fromHtml(getContext().getResources().getString(R.string.remove)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mMedicationList.remove(position);
                saveDataUpdateView();
            }
        });
        final AlertDialog alert11 = alert.create();
        alert11.setTitle(message);
        // Dialog buttons exist only once the dialog is shown, so the bold typeface for Remove is
        // applied in onShow.
        alert11.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
        alert11.show();
    }

}
