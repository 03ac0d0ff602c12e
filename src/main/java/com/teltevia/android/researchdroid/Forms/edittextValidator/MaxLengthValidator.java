/*
 * Sets the minimum to 0, so only the maximum limits length; empty text still fails.
 */
package com.teltevia.android.researchdroid.Forms.edittextValidator;

public class MaxLengthValidator extends LengthValidator {
    public MaxLengthValidator(String errorMessage, int maxLength){
        super(errorMessage, 0, maxLength);
    }
}
