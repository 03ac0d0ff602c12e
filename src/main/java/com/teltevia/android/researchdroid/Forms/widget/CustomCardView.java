/*
 * Card wrapper for one question. All of its sizing is fixed in the constructor in dp and converted
 * to pixels for the current screen.
 */
package com.teltevia.android.researchdroid.Forms.widget;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;

/**
 * The card around one question of a step; its only child is the question's LinearLayout.
 */
public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);
        int margin = FormUtils.dpToPixel(context, 8);
        // Full width, height following the content, and an 8 dp margin on every side.
        setLayoutParams(FormUtils.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, margin, margin, margin, margin));
        setRadius(FormUtils.dpToPixel(context, 4));
        // Compat padding reserves room for the card's shadow on every API level, so the shadow is
        // not clipped; the 12 dp content padding is added inside that.
        setUseCompatPadding(true);
        int padding = FormUtils.dpToPixel(context, 12);
        setContentPadding(padding, padding, padding, padding);
    }
}
