/*
 * Turns an input field into a date or time picker according to its display type. The constructor
 * attaches a click listener that opens the platform picker dialog and writes the chosen value back
 * as text into the inherited editText. Dates are written as month-day-year, and times always in a
 * 12-hour form with AM or PM. setDataType reports "date", "time" or "String" for the same display
 * type.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DateTimeField extends InputField {
    Context context;
    DatePickerDialog datePickerDialog;
    String type;
    SimpleDateFormat format;
    Time timeValue;
    TimePickerDialog timePickerDialog;
    /**
     * The initializer value is overwritten in the constructor, where a missing key defaults to
     * true.
     */
    boolean show_future_dates = false;

    public DateTimeField(JSONObject jsonObject, Context context, boolean single, Integer currentPosition, boolean lastField, OnValueChangeListener listener, boolean lastItem, int order) {
        super(context, jsonObject, single, currentPosition, lastField, listener, lastItem, order);
        this.context = context;
        show_future_dates = jsonObject.optBoolean("show_future_dates", true);
        type = getDisplayType();
        // The listeners are attached inside the constructor, so editText must already exist when
        // the super constructor returns.
        if (type.equals("date")) {
            showMaterialDate();
        } else if (type.equals("time")) {
            showMaterialTime();
        }
    }

    @Override
    public String setDataType() {
        type = getDisplayType();
        if (type.equals("date")) {
            return "date";
        } else if (type.equals("time")) {
            return "time";
        } else {
            return "String";
        }
    }

    private void showMaterialDate() {

        // The box cannot take focus from touch, so a tap goes to the click listener that opens the
        // dialog instead of a keyboard.
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens on today, not on the date already in the box.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The month from the picker is zero-based, hence the +1. There is no zero
                        // padding: month index 2, day 5 and year Y give "3-5-Y".
                        editText.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                // When future dates are not allowed, the picker's maximum is the moment the dialog
                // opens.
                if (!show_future_dates)
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
    }

    private void showMaterialTime() {
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            // The time is parsed back through an "HH:mm" format only to fill
                            // timeValue. The text shown is built separately below.
                            String timeIn24Hour = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);

                            format = new SimpleDateFormat("HH:mm");
                            Date d = format.parse(timeIn24Hour);
                            timeValue = new Time(d.getTime());
                            // Noon and midnight are shown as 12 in the 12-hour clock
                            int hourIn12 = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
                            String timein12hourformat = null;
                            // Single-digit minutes get a leading zero: 13:05 becomes "1:05 PM" and
                            // 0:30 becomes "12:30 AM".
                            if (minute >= 0 && minute <= 9) {
                                timein12hourformat = (hourIn12 + ":0" + String.valueOf(minute)) + " " + (hourOfDay < 12 ? "AM" : "PM");
                            } else {
                                timein12hourformat = (hourIn12 + ":" + String.valueOf(minute)) + " " + (hourOfDay < 12 ? "AM" : "PM");
                            }

                            editText.setText(timein12hourformat);
                        } catch (Exception e) {
                            // On a parse failure the exception message is placed in the box.
                            editText.setText(e.getMessage().toString());
                        }
                    }
                }, mHour, mMinute, DateFormat.is24HourFormat(context));
                timePickerDialog.show();

            }
        });
    }

    @Override
    public int getType() {
        return 4;
    }
}
