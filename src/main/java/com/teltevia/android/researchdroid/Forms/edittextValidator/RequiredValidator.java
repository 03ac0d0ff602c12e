/*
 * Passes any text the edit field reports as non-empty, whatever its length or content.
 */
package com.teltevia.android.researchdroid.Forms.edittextValidator;

import com.rengwuxian.materialedittext.validation.METValidator;

public class RequiredValidator extends METValidator {
    public RequiredValidator(String errorMessage){
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return !isEmpty;

    }
}
