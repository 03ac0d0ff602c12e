/*
 * A Gson-mapped answer record. SerializedName ties most fields to JSON keys that match the column
 * names SurveyUtils writes, such as str_value, int_value and question_survey. Only one of the
 * value fields is meant to carry the answer, and dataType tells which. It is Serializable, so it
 * can be passed whole, including its nested children.
 */
package com.teltevia.android.web2rk.sync;

import com.teltevia.android.web2rk.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Observation implements Serializable {
    @SerializedName("entry_date")
    private String entryDate;
    @SerializedName("str_value")
    private String valueInString;
    @SerializedName("question_survey")
    private int questionSurvey;
    @SerializedName("concept_value")
    private String conceptValue;
    @SerializedName("double_value")
    private double valueInDouble;
    @SerializedName("int_value")
    private int valueInInt;
    @SerializedName("survey_type")
    private String surveyType;
    /**
     * Without an annotation, Gson reads and writes this field under its own name, dataType.
     */
    private String dataType;

    /**
     * Nested observations; null until setChildren is called.
     */
    private ArrayList<Observation> children;

    /**
     * Stamps the creation time because entryDate has no setter. When Gson builds an instance, it
     * runs this constructor and then overwrites entryDate if the JSON holds entry_date.
     */
    public Observation() {
        entryDate = AppUtils.getCurrentDateTime();
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getValueInString() {
        return valueInString;
    }

    public void setValueInString(String valueInString) {
        this.valueInString = valueInString;
    }

    public int getQuestionSurvey() {
        return questionSurvey;
    }

    public void setQuestionSurvey(int questionSurvey) {
        this.questionSurvey = questionSurvey;
    }

    public String getConceptValue() {
        return conceptValue;
    }

    public void setConceptValue(String conceptValue) {
        this.conceptValue = conceptValue;
    }

    public double getValueInDouble() {
        return valueInDouble;
    }

    public void setValueInDouble(double valueInDouble) {
        this.valueInDouble = valueInDouble;
    }

    public int getValueInInt() {
        return valueInInt;
    }

    public void setValueInInt(int valueInInt) {
        this.valueInInt = valueInInt;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(String surveyType) {
        this.surveyType = surveyType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public ArrayList<Observation> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Observation> children) {
        this.children = children;
    }

}
