/*
 * Holds one multipart question read from the form JSON: its label, a required flag, and its
 * sub-questions kept as raw JSON.
 */
package com.teltevia.android.researchdroid.Forms.models;

import org.json.JSONArray;

/**
 * A multipart question: its label, whether it must be answered and its sub-questions.
 */
public class MultipartQuestion {

    private String questionLabel;
    private boolean required;
    /**
     * The sub-questions stay as the raw JSON array; this is null until setSubQuestion is called.
     */
    private JSONArray subQuestion;

    public String getQuestionLabel() {
        return questionLabel;
    }

    public void setQuestionLabel(String questionLabel) {
        this.questionLabel = questionLabel;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public JSONArray getSubQuestion() {
        return subQuestion;
    }

    public void setSubQuestion(JSONArray subQuestion) {
        this.subQuestion = subQuestion;
    }
}
