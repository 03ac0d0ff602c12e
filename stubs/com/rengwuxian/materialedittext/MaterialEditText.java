// Stand-in for com.rengwuxian.materialedittext 2.1.4 (its AAR extends the old support library, which can't link beside AndroidX).
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text with a floating label above the typed text, a character counter against a maximum,
 * and validators whose first failing message validate() shows as the error.
 */
public class MaterialEditText extends AppCompatEditText {

    private final List<METValidator> validators = new ArrayList<>();
    private CharSequence floatingLabelText;
    private int maxCharacters;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * None of the library's met_ attributes are read from attrs here. Label, counter and
     * validators come only from the setters, with a fixed 12sp text size and fixed extra padding.
     */
    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        int room = (int) (labelPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), getPaddingTop() + room, getPaddingRight(), getPaddingBottom() + room);
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
        invalidate();
    }

    public MaterialEditText addValidator(METValidator validator) {
        validators.add(validator);
        return this;
    }

    /**
     * Runs the validators in the order added; the first that fails sets its message as the error.
     */
    public boolean validate() {
        CharSequence text = getText();
        boolean isEmpty = TextUtils.isEmpty(text);
        for (METValidator validator : validators) {
            if (!validator.isValid(text, isEmpty)) {
                // This uses the platform EditText error popup, whereas the library draws the error
                // text under the field itself.
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX() + getPaddingLeft();
        if (floatingLabelText != null && !TextUtils.isEmpty(getText())) {
            labelPaint.setColor(getCurrentHintTextColor());
            canvas.drawText(floatingLabelText.toString(), left, getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
        if (maxCharacters > 0) {
            int length = getText() == null ? 0 : getText().length();
            String counter = length + " / " + maxCharacters;
            labelPaint.setColor(length > maxCharacters ? Color.RED : getCurrentHintTextColor());
            float x = getScrollX() + getWidth() - getPaddingRight() - labelPaint.measureText(counter);
            canvas.drawText(counter, x, getScrollY() + getHeight() - labelPaint.descent(), labelPaint);
        }
    }
}
