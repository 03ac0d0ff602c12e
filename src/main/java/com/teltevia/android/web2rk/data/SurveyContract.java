package com.teltevia.android.web2rk.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the authority, URIs, MIME types and column names shared by DatabaseHandler and
 * SurveyProvider.
 */
public class SurveyContract {

    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website.  A convenient string to use for the
    // content authority is the package name for the app, which is guaranteed to be unique on the
    // device.
    public static final String AUTHORITY = "com.teltevia.android.web2rk.myhypot40.provider";

    // Use AUTHORITY to create the base of all URI's which apps will use to contact
    // the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // Possible paths (appended to base content URI for possible URI's)
    public static final String PATH_SURVEY = "survey";

    /* Inner class that defines the table contents of the survey table */
    public static final class SurveyEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SURVEY).build();

        /**
         * Gives "vnd.android.cursor.dir/<AUTHORITY>/survey".
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY +
                        "/" + PATH_SURVEY;;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY +
                        "/" + PATH_SURVEY;

        /**
         * These string values are the real SQLite identifiers. Renaming one changes the schema for
         * new installs only, because DATABASE_VERSION is unchanged.
         */
        public static final String TABLE_NAME = "tbl_survey";
        public static final String COLUMN_QUESTION_SURVEY = "question_survey";
        public static final String COLUMN_SURVEY_ID = "survey_id";
        public static final String COLUMN_INTEGER_VALUE = "int_value";
        public static final String COLUMN_SURVEY_TYPE = "survey_type";
        public static final String COLUMN_STRING_VALUE = "str_value";
        public static final String COLUMN_FILE_PATH = "file_path";
        public static final String COLUMN_DOUBLE_VALUE = "double_value";
        /**
         * Both this constant and the next are named after a type that differs from the column they
         * hold. This one stores date text.
         */
        public static final String COLUMN_TEXT_VALUE = "date_value"; // Date Value
        public static final String COLUMN_DATE_VALUE = "city_name"; // City Value
        public static final String COLUMN_ENTRY_DATE = "entry_date"; // Entry Date Value
        public static final String COLUMN_DATA_TYPE = "data_type"; // Data Type Value
        public static final String COLUMN_IS_SYNC = "is_synced";
        public static final String COLUMN_IS_FILE_SYNC = "is_file_synced";
        public static final String COLUMN_CREATED_ON = "created_on";

        public static Uri buildSurveyUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }
}
