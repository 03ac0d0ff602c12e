// Stand-in for com.rengwuxian.materialedittext 2.1.4 (its AAR extends the old support library, which can't link beside AndroidX).
package com.rengwuxian.materialedittext.validation;

import java.util.regex.Pattern;

/**
 * Passes when the whole text matches the pattern.
 */
public class RegexpValidator extends METValidator {

    private final Pattern pattern;

    public RegexpValidator(String errorMessage, String regex) {
        super(errorMessage);
        pattern = Pattern.compile(regex);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return pattern.matcher(text).matches();
    }
}
