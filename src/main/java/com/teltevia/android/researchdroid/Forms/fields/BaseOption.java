/*
 * Holds one choice in a multiple-value question: the text shown, the value stored when it is
 * picked, an expected-value flag, a checked state and an identifier.
 */
package com.teltevia.android.researchdroid.Forms.fields;

public class BaseOption {
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    String identifier;

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    /**
     * A boxed Boolean, so besides true or false it can also be null.
     */
    Boolean isChecked;
    String displayName;
    Boolean isExpectedValue;

    /**
     * identifier and isChecked stay null until their setters run, so getChecked returns null
     * before setChecked is called.
     */
    public BaseOption(String name,Boolean isExpectedValue,String value){
        this.displayName = name;
        this.isExpectedValue = isExpectedValue;
        this.value = value;
    }

    public Boolean getExpectedValue() {
        return isExpectedValue;
    }

    /**
     * The parameter is named editable, but it sets isExpectedValue.
     */
    public void setExpectedValue(Boolean editable) {
        this.isExpectedValue = editable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String text) {
        this.displayName = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    String value;


}
