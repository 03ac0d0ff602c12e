package com.teltevia.android.researchdroid.Forms.fields;

/**
 * One row of a radio_grid-matrix question: the text shown and the value it saves.
 */
public class RowOptions {

    private String displayName;
    private Integer value;

    public RowOptions(String displayName, Integer value) {
        this.displayName = displayName;
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }
}
