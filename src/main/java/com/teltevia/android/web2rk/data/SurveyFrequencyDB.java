/*
 * Keeps a due date and a filled date per survey id in its own SQLite file, separate from the
 * survey answers database. The constructor opens the database at once, so the table is created
 * when the object is built. addSurveys seeds rows with today's date as the due date, updateSurvey
 * rewrites both dates, and selectSurvey reads them back. Each method fetches the shared db field
 * from the helper again before use, which matters because addSurveys closes it.
 */
package com.teltevia.android.web2rk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SurveyFrequencyDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "survey_freq_db";
    private static final String TABLE_NAME = "survey_freq_table";
    private static final String ID = "id";
    private static final String SURVEY_ID = "survey_id";
    private static final String FILLED_DATE = "filled_date";
    private static final String DUE_DATE = "due_date";
    /**
     * survey_id has no UNIQUE constraint, so seeding the same id twice yields two rows, and
     * updateSurvey then changes both of them.
     */
    private final String CREATE_SURVEY_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SURVEY_ID + " TEXT NOT NULL," +
            FILLED_DATE + " Text" + "," +
            DUE_DATE + " Text" +
            ")";
    SQLiteDatabase db;

    public SurveyFrequencyDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = getWritableDatabase();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Write-ahead logging is switched off on every open, not only at creation, so the file
        // stays in rollback-journal mode.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.disableWriteAheadLogging();
        sqLiteDatabase.execSQL(CREATE_SURVEY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }


    public void addSurveys(List<String> list) {

        // The date is formatted as month-day-year using the device's default locale and time zone;
        // filled_date is left null on the seeded rows.
        String currentDate = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date());

        db = getWritableDatabase();
        for (String eachSurvey :
                list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SURVEY_ID, eachSurvey);
            contentValues.put(DUE_DATE, currentDate);
            db.insert(TABLE_NAME, null, contentValues);
        }

        db.close();
    }

    public int updateSurvey(String survey_id, String filledDate, String dueDate) {

        db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FILLED_DATE, filledDate);
        contentValues.put(DUE_DATE, dueDate);
        // Returns the number of rows changed, not a row id; 0 means no row has that survey_id.
        int id = db.update(TABLE_NAME, contentValues, "" +
                SURVEY_ID + " = ?", new String[]{survey_id});
        return id;

    }

    public Cursor selectSurvey(String surveyId) {
        db = getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + SURVEY_ID + "=?";

        // The cursor is left on its first row, or past the end when nothing matches. Callers must
        // therefore check getCount before reading columns, and close the cursor when done.
        Cursor dataCursor = db.rawQuery(query, new String[]{surveyId.trim()});
        if (dataCursor != null) {
            dataCursor.moveToFirst();
        }
        return dataCursor;
    }

    public void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

}
