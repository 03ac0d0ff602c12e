/*
 * Shows the study's items in two RecyclerViews, sends a tap to the matching screen and records the
 * result. showLists splits DashboardControllerActivity.surveyactiveList by type on every resume,
 * and onItemClick remembers the tapped item before starting a survey form, an active task or the
 * medication screen. Results arrive through onActivityResult, or directly from the medication
 * callback, and reach saveResult. saveResult stores the answers, the fill date and the next due
 * date, then requests a sync. The selected id is kept in the instance state so a result that
 * arrives after recreation can still be matched to its item.
 */
package com.teltevia.android.web2rk.dashboard.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTasksActivity;
import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationModel;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationResponse;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationSurveyFragment;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;
import com.teltevia.android.web2rk.databinding.FragmentTrackBinding;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.sync.RKSyncAdapter;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the surveys and active tasks of the study (DashboardControllerActivity.surveyactiveList).
 * A due row opens its survey form, active task or medication log; each result is saved, its next
 * due date stored and synced.
 */
public class TrackScreen extends Fragment implements ItemClickListener {

    /**
     * Request codes that tell onActivityResult which extra holds the result: json_data for forms,
     * result for active tasks.
     */
    public static final int SURVEY_REQUEST_CODE = 201;
    public static final int ACTIVE_TASK_REQUEST_CODE = 202;
    // the medication survey, as MedicationAddFragment picks it: its row is the medication log
    private static final List<Integer> MEDICATION_SURVEYS = Arrays.asList(233, 1606, 1540);

    FragmentTrackBinding mFragmentTrackBinding;
    /**
     * Rebuilt by showLists. Adapter positions index into these lists, so they must not change
     * between binding and a click.
     */
    ArrayList<SurveyItem> surveyList = new ArrayList<>();
    ArrayList<SurveyItem> activeTaskList = new ArrayList<>();
    /**
     * Set on click and read by saveResult. It is lost if the fragment is recreated while the form
     * is open, a case selectedId covers.
     */
    SurveyItem selectedItem;
    // id of the selected item kept across recreation, looked up again when a result arrives
    Integer selectedId;
    SharedPrefMemory sharedPrefMemory;
    private static final String STATE_SELECTED_ID = "selected_id";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mFragmentTrackBinding = FragmentTrackBinding.inflate(inflater, container, false);
        mFragmentTrackBinding.setTracksreen(this);
        sharedPrefMemory = new SharedPrefMemory(getContext(), 4, true);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_ID)) {
            // Restores the id saved by onSaveInstanceState; selectedItem stays null until
            // onActivityResult looks the item up again.
            selectedId = savedInstanceState.getInt(STATE_SELECTED_ID);
        }

        // The overlay explains the screen once; closing it is remembered.
        View overlay = mFragmentTrackBinding.overlaytackLayout.getRoot();
        overlay.setVisibility(sharedPrefMemory.getIsTrackOverlayClosed() ? View.GONE : View.VISIBLE);
        overlay.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPrefMemory.setIsTrackOverlayClosed(true);
                sharedPrefMemory.commit();
                mFragmentTrackBinding.overlaytackLayout.getRoot().setVisibility(View.GONE);
            }
        });

        mFragmentTrackBinding.surveyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFragmentTrackBinding.activetaskListView.setLayoutManager(new LinearLayoutManager(getContext()));
        return mFragmentTrackBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than once in onCreateView picks up due dates saved by saveResult
        // while another screen was open.
        showLists();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the live selection and falls back to an id restored earlier, so the id survives
        // more than one recreation. Nothing is written when neither exists.
        Integer id = selectedItem != null ? Integer.valueOf(selectedItem.getId()) : selectedId;
        if (id != null) outState.putInt(STATE_SELECTED_ID, id);
    }

    /**
     * Splits the study's items into surveys (and medication logs) and active tasks; rebuilt on every
     * return so due dates stored meanwhile show.
     */
    private void showLists() {
        // Cleared first, or each resume would append the same items again.
        surveyList.clear();
        activeTaskList.clear();
        for (SurveyItem item : DashboardControllerActivity.surveyactiveList) {
            // The type match ignores case; every other type, medication logs included, goes to the
            // survey list.
            if ("ActiveTask".equalsIgnoreCase(item.getType())) activeTaskList.add(item);
            else surveyList.add(item);
        }
        // The type string given to each adapter comes back in onItemClick and decides which list
        // the position refers to.
        mFragmentTrackBinding.surveyListView.setAdapter(new TrackAdapter(getContext(), surveyList, "General", this));
        mFragmentTrackBinding.activetaskListView.setAdapter(new TrackAdapter(getContext(), activeTaskList, "ActiveTask", this));
        mFragmentTrackBinding.surveygroup.setVisibility(surveyList.isEmpty() ? View.GONE : View.VISIBLE);
        mFragmentTrackBinding.activeTaskgroup.setVisibility(activeTaskList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(int position, String type) {
        if (type.equalsIgnoreCase("ActiveTask")) {
            selectedItem = activeTaskList.get(position);
            JSONObject taskJson = new JSONObject();
            try {
                // The task screen expects the task's questions under "screens" in the JSON passed
                // as taskJSON.
                taskJson.put("screens", selectedItem.getQuestions());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), ActiveTasksActivity.class);
            intent.putExtra("taskJSON", taskJson.toString());
            startActivityForResult(intent, ACTIVE_TASK_REQUEST_CODE);
        } else {
            selectedItem = surveyList.get(position);
            // Medication rows start no activity. Their result comes back through the callback
            // below and is saved directly, not through onActivityResult.
            if (MEDICATION_SURVEYS.contains(selectedItem.getId())) {
                ((DashboardControllerActivity) getActivity()).selectFragment(
                        new MedicationSurveyFragment(new MedicationResponse() {
                            @Override
                            public void getResult(ArrayList<MedicationModel> arrayList) {
                                // one answer per medication taken: they all answer the same question
                                String[] data = new String[arrayList.size()];
                                try {
                                    for (int i = 0; i < data.length; i++) {
                                        MedicationModel model = arrayList.get(i);
                                        // Each entry becomes {medicationId: {"type": "String",
                                        // "value": name}}. Two medications taken give two strings,
                                        // so saveResult stores two rows under the same survey id.
                                        data[i] = new JSONObject().put(model.getMedicationId(), new JSONObject()
                                                .put("type", "String").put("value", model.getMedicationName())).toString();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                saveResult(data);
                            }
                        }), getResources().getString(R.string.track_text));
            } else {
                Intent intent = new Intent(getActivity(), JsonFormActivity.class);
                // Other surveys open the form screen, with the item rendered by getSurveyObject
                // passed as survey_json.
                intent.putExtra("survey_json", SurveyItem.getSurveyObject(selectedItem).toString());
                startActivityForResult(intent, SURVEY_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After recreation only the id is known, so the item is searched in the full study list,
        // since the split lists may not be rebuilt yet.
        if (selectedItem == null && selectedId != null) {
            for (SurveyItem item : DashboardControllerActivity.surveyactiveList) {
                if (item.getId() == selectedId) {
                    selectedItem = item;
                    break;
                }
            }
        }
        // A cancelled screen, missing data or an id no longer in the list ends here without saving
        // anything.
        if (resultCode != Activity.RESULT_OK || data == null || selectedItem == null) return;
        if (requestCode == SURVEY_REQUEST_CODE) {
            saveResult(data.getStringExtra("json_data"));
        } else if (requestCode == ACTIVE_TASK_REQUEST_CODE) {
            saveResult(data.getStringExtra("result"));
        }
    }

    /**
     * Saves the answers of selectedItem, marks it filled today with its next due date and syncs it.
     */
    private void saveResult(String... results) {
        int id = selectedItem.getId();
        // One insert per result string. An empty array saves no answers, yet the item is still
        // marked filled and synced below.
        for (String result : results) {
            new SurveyUtils(getContext()).SaveSurveyData(id, result, selectedItem.getType(), "Insert");
        }
        String today = new SimpleDateFormat("MM-dd-yyyy").format(Calendar.getInstance().getTime());
        // A missing frequency becomes an empty string before SurveyUtils derives the due date from
        // it and today's date.
        String frequency = selectedItem.getFrequency() == null ? "" : selectedItem.getFrequency().toLowerCase();
        new SurveyFrequencyDB(getContext()).updateSurvey(String.valueOf(id), today,
                SurveyUtils.getDueDateFromFilledDate(frequency, today));
        RKSyncAdapter.syncImmediately(getContext(), id, selectedItem.getType());
        // A result from onActivityResult usually arrives before the fragment resumes, so onResume
        // does that refresh. From the medication callback, the lists refresh only if the view is
        // live.
        if (mFragmentTrackBinding != null && isResumed()) showLists();
    }
}
