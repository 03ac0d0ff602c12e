/*
 * Exposes tbl_survey from DatabaseHandler through a ContentProvider at the survey path of
 * SurveyContract.AUTHORITY. Every operation first maps the incoming URI through sUriMatcher. Only
 * the exact survey path matches; any other URI raises UnsupportedOperationException, except in
 * bulkInsert, which hands it to the base class. Queries register their URI for change
 * notification, and insert, delete and update notify that URI after a successful change, so
 * observers of the returned cursors reload.
 */
package com.teltevia.android.web2rk.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SurveyProvider extends ContentProvider {

    static final int SURVEY = 100;
    static final int SURVEY_WITH_DATE = 101;
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private DatabaseHandler databaseHandler;

    static UriMatcher buildUriMatcher() {

        // The root URI matches nothing; only the survey path is registered.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(SurveyContract.AUTHORITY, SurveyContract.PATH_SURVEY, SURVEY);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened on the first query or write.
        databaseHandler = new DatabaseHandler(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            case SURVEY: {
                // strings is the projection, s is the selection with strings1 as its arguments,
                // and s1 is the sort order; grouping and having are passed as null.
                retCursor = databaseHandler.getReadableDatabase().query(
                        SurveyContract.SurveyEntry.TABLE_NAME,
                        strings,
                        s,
                        strings1,
                        null,
                        null,
                        s1
                );
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to the request URI, so a notifyChange on that URI from insert, delete or
        // update marks the cursor for reload.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public String getType(Uri uri) {

        switch (sUriMatcher.match(uri)) {
            case SURVEY:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + SurveyContract.AUTHORITY + "/" + SurveyContract.PATH_SURVEY;
            case SURVEY_WITH_DATE:
                return SurveyContract.AUTHORITY;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final SQLiteDatabase db = databaseHandler.getWritableDatabase();
        Uri returnUri;
        switch (sUriMatcher.match(uri)) {
            case SURVEY: {
                long _id = db.insert(SurveyContract.SurveyEntry.TABLE_NAME, null, contentValues);
                if (_id > 0) {
                    returnUri = SurveyContract.SurveyEntry.buildSurveyUri(_id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        final SQLiteDatabase db = databaseHandler.getWritableDatabase();

        int rowsDeleted = 0;
        switch (sUriMatcher.match(uri)) {
            case SURVEY:
                // "1" makes delete() return the number of removed rows when deleting all
                rowsDeleted = db.delete(SurveyContract.SurveyEntry.TABLE_NAME, s == null ? "1" : s, strings);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are notified only when at least one row was actually removed.
        if (rowsDeleted != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        final SQLiteDatabase db = databaseHandler.getWritableDatabase();
        int rowsUpdated = 0;
        switch (sUriMatcher.match(uri)) {
            case SURVEY:
                rowsUpdated = db.update(SurveyContract.SurveyEntry.TABLE_NAME, contentValues, s, strings);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As in delete, there is no notification when no row matched the selection.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = databaseHandler.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case SURVEY:
                // All inserts run in one transaction, so the accepted rows are committed together
                // when the loop finishes.
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(SurveyContract.SurveyEntry.TABLE_NAME, null, value);
                        // A row that fails to insert is skipped rather than aborting the batch,
                        // and the return value counts only rows that went in; for example, 5
                        // values with one rejected returns 4.
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return returnCount;
            default:
                // The base implementation calls insert once per value, which throws for the same
                // unmatched URI.
                return super.bulkInsert(uri, values);
        }
    }


}
