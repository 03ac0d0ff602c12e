/*
 * Row of four strings describing one upcoming visit. They are set once in the constructor and only
 * read afterwards, because the class has getters but no setters.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

/**
 * One upcoming visit row: title, description, visit date and the investigator's phone.
 */
public class VisitItem {
    private String mName;
    private String mDesc;
    private String mDate;
    private String mContact;

    /**
     * Arguments are stored in order into mName, mDesc, mDate and mContact, so callers must pass
     * the title, description, date and phone in that order.
     */
    public VisitItem(String title, String description, String visitDate, String investigatorPhone) {
        this.mName = title;
        this.mDesc = description;
        this.mDate = visitDate;
        this.mContact = investigatorPhone;
    }

    public String getmName() {
        return mName;
    }

    public String getmDesc() {
        return mDesc;
    }

    public String getmDate() {
        return mDate;
    }

    public String getmContact() {
        return mContact;
    }
}
