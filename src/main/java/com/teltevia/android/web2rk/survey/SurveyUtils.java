/*
 * Turns survey answers sent as a JSON object into content provider rows, and also holds date
 * helpers. SaveSurveyData stores the survey id and type in instance fields and then calls
 * InsertData or UpdateData. Both walk the JSON keys through extractSurveyRow, which reads those
 * fields, so the fields must be set before either runs. Each key whose value is a JSON object
 * becomes one row, keyed by survey id and question key. Its value goes in a column chosen by its
 * declared type.
 */
package com.teltevia.android.web2rk.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltevia.android.web2rk.data.SurveyContract;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyUtils {

    Context context;
    /**
     * Set by SaveSurveyData and copied into every row built afterwards. A fresh instance holds 0
     * and null.
     */
    int survey_id;
    public static final String TAG = "SURVEY";
    String survey_type;

    public SurveyUtils(Context context) {

        this.context = context;
    }

    /**
     * Calculates the next due date.
     * It takes {@code String} frequency and String timestamp
     * and calculates the next due date based on the frequency.
     * The {frequency} param can take either of the following values:
     * <p>
     * <ul>
     * <li>"daily"</li>
     * <li>"weekly"</li>
     * <li>"biweekly"</li>
     * <li>"monthly"</li>
     * </ul>
     * </p>
     * The {@code String timestamp} MUST be in "MM-dd-yyyy" format.
     *
     * @param frequency one of the values listed above
     * @param timeStamp date the survey was filled, used for "biweekly"
     * @return the next due date in "MM-dd-yyyy" format, or an empty string for an unknown frequency
     */
    public static String getDueDateFromFilledDate(String frequency, String timeStamp) {

        String due_date = null;

        Calendar calendar = Calendar.getInstance(); // creates calendar
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy"); // creates a formatter that converts the date into the string
        SimpleDateFormat sdf_to_update = new SimpleDateFormat("MM-dd-yyyy");

        Log.i("Web2rk", "The current date is: " + calendar.getTime());

        // Maps the frequency to a case number; an unknown frequency leaves -1 and reaches the
        // default, which returns "". A null frequency throws NullPointerException from the string
        // switch.
        int filter = -1;
        switch (frequency) {
            case "daily":
                filter = 3;
                break;
            case "weekly":
                filter = 1;
                break;
            case "biweekly":
                filter = 2;
                break;
            case "monthly":
                filter = 0;
                break;

        }

        switch (filter) {

            case 3:
                calendar.add(Calendar.DAY_OF_MONTH, 1); //add 1 day to the current date
                break;
            case 1:
                // In a locale whose week starts on Sunday, this moves to Saturday of the current
                // week and then one day on. A Wednesday therefore yields the coming Sunday, and a
                // Sunday yields the Sunday after.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case 2:
                try {
                    // Starts from the filled date, not today. DAY_OF_WEEK runs from Sunday=1 to
                    // Saturday=7, so adding 15 minus it lands 14 days after that week's Sunday; a
                    // Wednesday (4) adds 11. If parsing fails, the calendar still holds now and
                    // today's date is returned.
                    calendar.setTime(sdf.parse(timeStamp));
                    calendar.add(Calendar.DAY_OF_MONTH, 15 - calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case 0:
                // The maximum comes from a fresh calendar for the current month. In a 30-day month
                // the day becomes 30, and adding one rolls over to the 1st of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;

            default:
                return "";
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);

        Log.i("Web2rk", "The next due date is: " + sdf.format(calendar.getTime()));
        due_date = String.valueOf(sdf.format(calendar.getTime()));

        return due_date;
    }

    /**
     * Sizes one buffer from available(), fills it with a single read and decodes it as UTF-8. An
     * asset that cannot be opened or read yields null.
     */
    public static String loadJSONFromAsset(Context context, String json_file) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(json_file);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            Log.d("ResearchDroid", "Exception Occurred : " + ex.getMessage());
            return null;
        }
        return json;
    }

    /**
     * For "Update", it checks whether any row of the matching type exists and updates if so,
     * otherwise inserts. General matches General, and every other type is checked against Profile.
     * The check uses type alone, not survey id. Any other action inserts.
     */
    public void SaveSurveyData(int survey_id, String data, String type, String action) {
        this.survey_id = survey_id;
        this.survey_type = type;
        if (type.equals("General")) {
            if (action.equals("Update")) {
                Cursor cursor = context.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI,
                        new String[]{"survey_type"},
                        "survey_type=\"General\"",
                        null, null);

                if (cursor.getCount() > 0) UpdateData(data);
                else InsertData(data);

                cursor.close();
            } else {
                InsertData(data);
            }
        } else {
            if (action.equals("Update")) {

                Cursor cursor = context.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI,
                        new String[]{"survey_type"},
                        "survey_type=\"Profile\"",
                        null, null);
                if (cursor.getCount() > 0) UpdateData(data);
                else InsertData(data);
                cursor.close();
            } else {
                InsertData(data);
            }
        }

    }


    /**
     * Sends all rows in one bulkInsert. If the data has no object-valued keys or fails to parse,
     * nothing is sent.
     */
    public void InsertData(String data) {
        ArrayList<ContentValues> surveyListBulk;
        surveyListBulk = CreateContentValuesBulk(data);
        if (surveyListBulk.size() > 0) {
            ContentValues[] surveyAnswersInsertArray = new ContentValues[surveyListBulk.size()];
            surveyListBulk.toArray(surveyAnswersInsertArray);
            context.getContentResolver().bulkInsert(SurveyContract.SurveyEntry.CONTENT_URI, surveyAnswersInsertArray);
        }
    }

    /**
     * Resets is_synced to 0 on each row matching the stored survey id and question key. Keys with
     * no existing row are not inserted. Unparsable JSON is printed and changes nothing.
     */
    public void UpdateData(String data) {
        try {
            JSONObject surveyJObject = new JSONObject(data);
            Iterator<String> iterator = surveyJObject.keys();
            while (iterator.hasNext()) {
                String question_survey = iterator.next();
                // Only nested objects are answers; top-level plain values are skipped.
                if (surveyJObject.get(question_survey) instanceof JSONObject) {
                    ContentValues surveyValues = extractSurveyRow(surveyJObject, question_survey);
                    surveyValues.put("is_synced", 0);

                    Log.i(TAG, "mmmmmmmmmmmmmmm");
                    Log.i( TAG,String.valueOf(surveyValues));
                    Log.i(TAG, "mmmmmmmmmmmmmmm");

                    context.getContentResolver().update(SurveyContract.SurveyEntry.CONTENT_URI,surveyValues,
                            "survey_id=? AND question_survey=?"
                            ,new String[]{String.valueOf(survey_id), question_survey});



                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public ArrayList<ContentValues> CreateContentValuesBulk(String survey_data) {
        ArrayList<ContentValues> arrayList = new ArrayList<>();
        try {
            JSONObject surveyJObject = new JSONObject(survey_data);
            Iterator<String> iterator = surveyJObject.keys();
            while (iterator.hasNext()) {
                String question_survey = iterator.next();
                if (surveyJObject.get(question_survey) instanceof JSONObject) {
                    ContentValues surveyValues = extractSurveyRow(surveyJObject, question_survey);
                    arrayList.add(surveyValues);

                    Log.i(TAG, "mmmmmmmmmmmmmmm");
                    Log.i( TAG,String.valueOf(arrayList));
                    Log.i(TAG, "mmmmmmmmmmmmmmm");


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Type defaults to "String", and any type other than int, file or double is stored in
     * str_value.
     */
    private ContentValues extractSurveyRow(JSONObject surveyJObject, String question_survey) throws JSONException {

        ContentValues surveyValues = new ContentValues();
        JSONObject thisSurveyAnswerJObject = surveyJObject.getJSONObject(question_survey);
        String type = thisSurveyAnswerJObject.optString("type", "String");

        surveyValues.put("question_survey", question_survey);
        surveyValues.put("survey_id", survey_id);
        surveyValues.put("survey_type", survey_type);

        Log.i( TAG,"SaveSurveyData  ___________--------____________");
        Log.i( TAG,String.valueOf(thisSurveyAnswerJObject));
        Log.i( TAG,"SaveSurveyData ___________--------____________");




        surveyValues.put("data_type",type);


        switch (type) {
            case "int":
                // optInt coerces numeric strings, so "7" stores 7. A missing or non-numeric value
                // stores -1.
                surveyValues.put("int_value", thisSurveyAnswerJObject.optInt("value", -1));
                break;
            case "file":

                String file_path = thisSurveyAnswerJObject.optString("value", "");
                Log.i(TAG, "file_path: "+file_path+"\n*********");
                surveyValues.put("file_path", thisSurveyAnswerJObject.optString("value", ""));
                if (file_path != null && !file_path.isEmpty()) {
                    surveyValues.put("is_file_synced", "0");
                    Log.i(TAG, String.valueOf(surveyValues));
                }


                break;
            case "double":
                try {
                    // A value that does not parse, such as "abc" or a missing one read as "", is
                    // stored in str_value while data_type stays "double".
                    surveyValues.put("double_value", Double.parseDouble(thisSurveyAnswerJObject.optString("value", "")));
                } catch (Exception e) {
                    surveyValues.put("str_value", thisSurveyAnswerJObject.optString("value", ""));
                }
                break;
            default:
                surveyValues.put("str_value", thisSurveyAnswerJObject.optString("value", ""));
                break;
        }
        return surveyValues;
    }

    /**
     * Integer division truncates toward zero, so 36 hours gives 1, and -36 hours, with to_date
     * earlier, gives -1.
     */
    public static long getDifferenceInDates(Calendar from_date, Calendar to_date) {
        long milliseconds1 = from_date.getTimeInMillis();
        long milliseconds2 = to_date.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        return (diff / (24 * 60 * 60 * 1000));
    }

}
