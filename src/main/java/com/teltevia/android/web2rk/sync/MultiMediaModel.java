/*
 * Holds a survey id, a file path and a question id. All three are set once in the constructor and
 * exposed only through getters.
 */
package com.teltevia.android.web2rk.sync;

public class MultiMediaModel {

    private int surveyId;
    private String filePath;
    private String questionId;

    public int getSurveyId() {
        return surveyId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getQuestionId() {
        return questionId;
    }

    public MultiMediaModel(int surveyId, String filePath, String questionId) {

        this.surveyId = surveyId;
        this.filePath = filePath;
        this.questionId = questionId;
    }
}
