/*
 * Uses the given minimum and fixes the maximum at 100 characters.
 */
package com.teltevia.android.researchdroid.Forms.edittextValidator;

public class MinLengthValidator extends LengthValidator {
    public MinLengthValidator(String errorMessage, int minLength){
        super(errorMessage,minLength,100);
    }
}
