// Stand-in for com.rengwuxian.materialedittext 2.1.4 (its AAR extends the old support library, which can't link beside AndroidX).
package com.rengwuxian.materialedittext.validation;

/**
 * A check on the text of a MaterialEditText, with the message it shows when the check fails.
 */
public abstract class METValidator {

    protected String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
