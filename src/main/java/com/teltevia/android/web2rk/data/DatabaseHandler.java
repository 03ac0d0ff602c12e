/*
 * Defines and creates the single SQLite table behind the survey content provider, in a database
 * file named web2rk.db. SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase
 * or getWritableDatabase call. It runs onCreate when the file is new and onUpgrade when
 * DATABASE_VERSION is above the stored version, and both paths execute the same CREATE TABLE
 * statement built from the column names in SurveyContract.SurveyEntry.
 */
package com.teltevia.android.web2rk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Stored in the database file; raising it is what makes SQLiteOpenHelper call onUpgrade on
     * existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "web2rk.db";
    /**
     * Holds the same schema text as the local string built in onCreate, so a column change must be
     * made in both places to keep them identical. New rows start with is_synced 0 and
     * is_file_synced 1, and SQLite fills created_on with the current UTC timestamp.
     */
    final String CREATE_SURVEY_TABLE = "CREATE TABLE " + SurveyContract.SurveyEntry.TABLE_NAME + "(" +
            SurveyContract.SurveyEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SurveyContract.SurveyEntry.COLUMN_QUESTION_SURVEY + " INTEGER NOT NULL," +
            SurveyContract.SurveyEntry.COLUMN_SURVEY_ID + " INTEGER NOT NULL," +
            SurveyContract.SurveyEntry.COLUMN_INTEGER_VALUE + " INTEGER," +
            SurveyContract.SurveyEntry.COLUMN_SURVEY_TYPE + " TEXT," +
            SurveyContract.SurveyEntry.COLUMN_STRING_VALUE + " TEXT, " +
            SurveyContract.SurveyEntry.COLUMN_FILE_PATH + " TEXT, " +
            SurveyContract.SurveyEntry.COLUMN_DOUBLE_VALUE + " REAL , " +
            SurveyContract.SurveyEntry.COLUMN_TEXT_VALUE + " TEXT , " + // Date value
            SurveyContract.SurveyEntry.COLUMN_DATE_VALUE + " TEXT , " + // City value
            SurveyContract.SurveyEntry.COLUMN_ENTRY_DATE + " TEXT , " + // Entry date value
            SurveyContract.SurveyEntry.COLUMN_DATA_TYPE + " TEXT , " + // Data type value
            SurveyContract.SurveyEntry.COLUMN_IS_SYNC + " INTEGER DEFAULT 0 ," + // is sync value
            SurveyContract.SurveyEntry.COLUMN_IS_FILE_SYNC + " INTEGER DEFAULT 1 ," + // is file sync value
            SurveyContract.SurveyEntry.COLUMN_CREATED_ON + " DATETIME DEFAULT CURRENT_TIMESTAMP " + // creation time
            ")";
    /**
     * A null cursor factory makes SQLite use its default cursors; no database is opened here.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        final String CREATE_SURVEY_TABLE = "CREATE TABLE " + SurveyContract.SurveyEntry.TABLE_NAME + "(" +
                SurveyContract.SurveyEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                SurveyContract.SurveyEntry.COLUMN_QUESTION_SURVEY + " INTEGER NOT NULL," +
                SurveyContract.SurveyEntry.COLUMN_SURVEY_ID + " INTEGER NOT NULL," +
                SurveyContract.SurveyEntry.COLUMN_INTEGER_VALUE + " INTEGER," +
                SurveyContract.SurveyEntry.COLUMN_SURVEY_TYPE + " TEXT," +
                SurveyContract.SurveyEntry.COLUMN_STRING_VALUE + " TEXT, " +
                SurveyContract.SurveyEntry.COLUMN_FILE_PATH + " TEXT, " +
                SurveyContract.SurveyEntry.COLUMN_DOUBLE_VALUE + " REAL , " +
                SurveyContract.SurveyEntry.COLUMN_TEXT_VALUE + " TEXT , " + // Date value
                SurveyContract.SurveyEntry.COLUMN_DATE_VALUE + " TEXT , " + // City value
                SurveyContract.SurveyEntry.COLUMN_ENTRY_DATE + " TEXT , " + // Entry date value
                SurveyContract.SurveyEntry.COLUMN_DATA_TYPE + " TEXT , " + // Data type value
                SurveyContract.SurveyEntry.COLUMN_IS_SYNC + " INTEGER DEFAULT 0 ," + // is sync value
                SurveyContract.SurveyEntry.COLUMN_IS_FILE_SYNC + " INTEGER DEFAULT 1 ," + // is file sync value
                SurveyContract.SurveyEntry.COLUMN_CREATED_ON + " DATETIME DEFAULT CURRENT_TIMESTAMP " + // creation time
                ")";

        // Reached only when the file has just been created, so tbl_survey does not exist yet when
        // this statement runs.
        sqLiteDatabase.execSQL(CREATE_SURVEY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Called only when DATABASE_VERSION exceeds the version stored in the file; the old and
        // new version numbers passed in are not consulted.
        onCreate(sqLiteDatabase);
    }
}
