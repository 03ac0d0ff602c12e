package com.teltevia.android.researchdroid.Forms.Utils;

/**
 * The outcome of checking a field: whether it passed and, if not, the message to show.
 */
public class ValidationStatus {

    private boolean isValid;
    private String errorMessage;

    public ValidationStatus(boolean isValid, String errorMessage) {
        this.isValid = isValid;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
