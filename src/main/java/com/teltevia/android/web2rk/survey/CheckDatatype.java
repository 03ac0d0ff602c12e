/*
 * Tests whether a string parses as a double or an int and keeps the parsed number for the matching
 * getter. A check overwrites its field only on success, so each getter returns the last successful
 * parse, or 0 before any.
 */
package com.teltevia.android.web2rk.survey;

public class CheckDatatype {

    double double_value;
    int integer_value;
    public double getDouble_value() {
        return double_value;
    }
    public int getInteger_value() {
        return integer_value;
    }

    public boolean isDouble(String string) {
        try {
            double_value = Double.valueOf(string).doubleValue();
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    public boolean isInteger(String string) {
        try {
            integer_value = Integer.valueOf(string).intValue();
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


}
