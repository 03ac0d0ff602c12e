/*
 * Holds one survey's title, type, id, question array, list position, frequency, optional
 * identifier and start, end and creation times, and carries them between Android components as a
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and the questions travel as JSON text. Two JSON builders turn an item back into a JSONObject,
 * each with a different set of keys. A static helper maps a frequency keyword to a localized label
 * on a TextView.
 */
package com.teltevia.android.web2rk.dashboard.track;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.teltevia.android.web2rk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyItem implements Parcelable {
    /**
     * survey_position is set only by the constructors and the parcel constructor; it has no
     * setter.
     */
    private int id,survey_position;
    private String title, type,startTime,endTime,createdon;
    private JSONArray questions;

    public String getCreatedon() {
        return createdon;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * identifier is filled only by the ten-argument constructor and the parcel; the other
     * constructors leave it null.
     */
    private String identifier, frequency;

    /**
     * Leaves identifier, frequency, startTime, endTime and createdon null, so getFrequency returns
     * null and the JSON builders drop those keys.
     */
    public SurveyItem(String title, String type, int id, JSONArray questions, int survey_position) {
        this.title = title;
        this.type = type;
        this.id = id;
        this.questions = questions;
        this.survey_position = survey_position;
    }

    /**
     * Same as the full constructor below, except that identifier stays null.
     */
    public SurveyItem(String title, String type, int id, JSONArray questions, int survey_position, String frequency,String startTime,String endTime,String createdon) {
        this.title = title;
        this.type = type;
        this.id = id;
        this.questions = questions;
        this.survey_position = survey_position;
        this.frequency = frequency;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createdon = createdon;
    }

    public SurveyItem(String title, String type, int id, JSONArray questions, int survey_position, String identifier, String frequency,String startTime,String endTime,String createdon) {
        this.title = title;
        this.type = type;
        this.id = id;
        this.questions = questions;
        this.survey_position = survey_position;
        this.identifier = identifier;
        this.frequency = frequency;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createdon = createdon;
    }

    /**
     * Must read in the same order that writeToParcel writes; changing the order, or adding a field
     * on one side only, shifts every later value. The questions arrive as JSON text. A null string
     * leaves questions null, and text that fails to parse is logged and also leaves questions
     * null.
     */
    protected SurveyItem(Parcel in) {
        title = in.readString();
        type = in.readString();
        id = in.readInt();
        survey_position = in.readInt();
        identifier = in.readString();
        frequency = in.readString();
        startTime=in.readString();
        endTime=in.readString();
        createdon=in.readString();
        String q = in.readString();
        if (q != null) {
            try {
                questions = new JSONArray(q);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Parcelable factory the platform uses to rebuild single items and arrays of items from a
     * Parcel.
     */
    public static final Creator<SurveyItem> CREATOR = new Creator<SurveyItem>() {
        @Override
        public SurveyItem createFromParcel(Parcel in) {
            return new SurveyItem(in);
        }

        @Override
        public SurveyItem[] newArray(int size) {
            return new SurveyItem[size];
        }
    };

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONArray getQuestions() {
        return questions;
    }

    public void setQuestions(JSONArray questions) {
        this.questions = questions;
    }

    public int getSurveyPosition() {
        return survey_position;
    }

    /**
     * Builds only type, id, questions, title and frequency; unlike the static overload it leaves
     * out startTime, endTime and createdon, and neither builder includes identifier. A null field
     * is dropped rather than stored, because JSONObject.put with a null value removes the key. A
     * JSONException is logged and the keys added so far are returned.
     */
    public JSONObject getSurveyObject() {
        JSONObject surveyObject = new JSONObject();
        try {
            surveyObject.put("type", type);
            surveyObject.put("id", id);
            surveyObject.put("questions", questions);
            surveyObject.put("title", title);
            surveyObject.put("frequency", frequency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return surveyObject;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeInt(survey_position);
        dest.writeString(identifier);
        dest.writeString(frequency);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(createdon);
        // The questions are written as their JSON string, or as null, and the parcel constructor
        // turns that back into a JSONArray.
        dest.writeString(questions == null ? null : questions.toString());
    }

    /**
     * Reads through the getters and adds startTime, endTime and createdon to the keys that the
     * instance method writes.
     */
    public static JSONObject getSurveyObject(SurveyItem item) {
        JSONObject surveyObject = new JSONObject();
        try {
            surveyObject.put("type", item.getType());
            surveyObject.put("id", item.getId());
            surveyObject.put("questions", item.getQuestions());
            surveyObject.put("title", item.getTitle());
            surveyObject.put("frequency", item.getFrequency());
            surveyObject.put("startTime", item.getStartTime());
            surveyObject.put("endTime", item.getEndTime());
            surveyObject.put("createdon", item.getCreatedon());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return surveyObject;
    }

    /**
     * Compares value case-insensitively against six frequency keywords and sets the matching
     * string resource; for example "Weekly" picks R.string.w. An unknown keyword clears the text,
     * while a null value leaves the TextView as it was.
     */
    public static void setFrequency(TextView textView, String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("monthly"))
                textView.setText(textView.getContext().getResources().getString(R.string.m));
            else if (value.equalsIgnoreCase("weekly"))
                textView.setText(textView.getContext().getResources().getString(R.string.w));
            else if (value.equalsIgnoreCase("daily"))
                textView.setText(textView.getContext().getResources().getString(R.string.d));
            else if (value.equalsIgnoreCase("biweekly"))
                textView.setText(textView.getContext().getResources().getString(R.string.bw));
            else if (value.equalsIgnoreCase("onetime"))
                textView.setText(textView.getContext().getResources().getString(R.string.ot));
            else if (value.equalsIgnoreCase("none"))
                textView.setText(textView.getContext().getResources().getString(R.string.n));
            else
                textView.setText("");
        }
    }
}
