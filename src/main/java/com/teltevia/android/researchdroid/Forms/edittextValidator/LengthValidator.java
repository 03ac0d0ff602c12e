/*
 * Accepts text only when it is non-empty and its length lies within inclusive minimum and maximum
 * bounds.
 */
package com.teltevia.android.researchdroid.Forms.edittextValidator;

import com.rengwuxian.materialedittext.validation.METValidator;

public class LengthValidator extends METValidator{
    int minLength = 0;
    int maxLength = Integer.MAX_VALUE;

    public LengthValidator(String errorMessage,int minLength, int maxLength){
        super(errorMessage);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        // Both bounds are inclusive: with 2 and 5, "ab" and "abcde" pass while "abcdef" fails.
        return !isEmpty && text.length()>= minLength && text.length() <=maxLength;
    }
}
