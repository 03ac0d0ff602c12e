/*
 * Holds the settings shared by a form question: name, label, language, display type, whether it is
 * required, whether its text is shown, sub-title, hint text and current value.
 */
package com.teltevia.android.researchdroid.Forms.fields;

public class BaseField {
    String name;
    String label;
    String language;
    String displayType;
    boolean is_required;
    /**
     * The only field that starts with something other than its default: questions are shown unless
     * this is set to false.
     */
    boolean show_question = true;
    String sub_title;
    String text_option_hint;
    /**
     * Has no getter or setter; code in the same package reads and writes it directly.
     */
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public boolean is_required() {
        return is_required;
    }

    public void setIs_required(boolean is_required) {
        this.is_required = is_required;
    }

    public boolean isShow_question() {
        return show_question;
    }

    public void setShow_question(boolean show_question) {
        this.show_question = show_question;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getText_option_hint() {
        return text_option_hint;
    }

    public void setText_option_hint(String text_option_hint) {
        this.text_option_hint = text_option_hint;
    }
}
