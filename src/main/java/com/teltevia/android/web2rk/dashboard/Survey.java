package com.teltevia.android.web2rk.dashboard;

import com.teltevia.android.web2rk.dashboard.track.SurveyItem;

import org.json.JSONArray;

/**
 * Profile survey row, the same model as SurveyItem; the static getSurveyObject(SurveyItem) is
 * inherited from it.
 */
public class Survey extends SurveyItem {

    public Survey(String title, String type, int id, JSONArray questions, int survey_position) {
        super(title, type, id, questions, survey_position);
    }
}
