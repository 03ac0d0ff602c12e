/*
 * Runs on the sync thread. A query collects every survey-answer row whose answer or file is
 * unsynced. Files are uploaded directly, and answers are grouped by survey into one POST each.
 * Rows of a survey whose POST is in flight are kept in pendingRows, keyed by the survey id. The
 * same id is used as the request code. When the reply arrives, getNetworkResponse uses that code
 * to mark exactly those rows synced. getNetworkError drops the entry so that the next sync resends
 * the rows.
 */
package com.teltevia.android.web2rk.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.NetworkCall.UploadUtils;
import com.teltevia.android.web2rk.data.SurveyContract;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the saved survey answers (SurveyProvider rows with is_synced 0) to the study server, one
 * POST of Observations per survey to /surveys/{id}/observations/, and marks the rows synced when
 * the server accepts them. Answer files (is_file_synced 0) are uploaded to /surveys/{id}/files/.
 */
public class RKSyncAdapter extends AbstractThreadedSyncAdapter implements NetworkInterface {

    /**
     * onPerformSync reads the cursor by position, so this order matters: 0 row id, 1 survey id, 2
     * question, 8 file path, 9 answer synced, 10 file synced.
     */
    private static final String[] COLUMNS = {
            SurveyContract.SurveyEntry._ID,
            SurveyContract.SurveyEntry.COLUMN_SURVEY_ID,
            SurveyContract.SurveyEntry.COLUMN_QUESTION_SURVEY,
            SurveyContract.SurveyEntry.COLUMN_SURVEY_TYPE,
            SurveyContract.SurveyEntry.COLUMN_DATA_TYPE,
            SurveyContract.SurveyEntry.COLUMN_STRING_VALUE,
            SurveyContract.SurveyEntry.COLUMN_INTEGER_VALUE,
            SurveyContract.SurveyEntry.COLUMN_DOUBLE_VALUE,
            SurveyContract.SurveyEntry.COLUMN_FILE_PATH,
            SurveyContract.SurveyEntry.COLUMN_IS_SYNC,
            SurveyContract.SurveyEntry.COLUMN_IS_FILE_SYNC};

    /**
     * Shared by the sync thread and the network callbacks, so it is always accessed under its own
     * lock. A survey id present here is skipped by later syncs until its reply arrives, which
     * prevents sending the same rows twice.
     */
    private Context mContext;
    // row ids of each survey's pending POST, by request code (the survey id)
    private final Map<Integer, List<Long>> pendingRows = new HashMap<>();

    public RKSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * Asks the system to run the sync now, for the account this app adds on first use.
     */
    public static void syncImmediately(Context context, int surveyId, String type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putInt("survey_id", surveyId);
        bundle.putString("type", type);
        ContentResolver.requestSync(getSyncAccount(context), SurveyContract.AUTHORITY, bundle);
    }

    /**
     * Returns the app's sync account, creating it on first use.
     */
    public static Account getSyncAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = new Account(context.getString(R.string.web2rk_name),
                context.getString(R.string.sync_account_type));
        // The account is added and set to sync automatically only when the account manager reports
        // no password for it.
        if (accountManager.getPassword(account) == null) {
            // If adding fails, the account is returned without the syncable and automatic
            // settings.
            if (!accountManager.addAccountExplicitly(account, "", null)) {
                return account;
            }
            ContentResolver.setIsSyncable(account, SurveyContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, SurveyContract.AUTHORITY, true);
        }
        return account;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i("Web2rk", "Syncing survey answers");
        String baseUrl = new URLS(mContext).getAppBakeryBaseUrl();
        HashMap<String, String> headers = new Security(mContext).getParticipantHeader();
        // The LinkedHashMap keeps surveys in the order of their first row, so POSTs go out in
        // cursor order. rows holds the matching row ids in the same order as each survey's
        // observations.
        Map<Integer, ArrayList<Observation>> observations = new LinkedHashMap<>();
        Map<Integer, List<Long>> rows = new HashMap<>();

        // A row matches if either its answer or its file is unsynced, so some rows are here only
        // for their file.
        Cursor cursor = mContext.getContentResolver().query(SurveyContract.SurveyEntry.CONTENT_URI, COLUMNS,
                SurveyContract.SurveyEntry.COLUMN_IS_SYNC + "=? OR " + SurveyContract.SurveyEntry.COLUMN_IS_FILE_SYNC + "=?",
                new String[]{"0", "0"}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            long rowId = cursor.getLong(0);
            int surveyId = cursor.getInt(1);
            String filePath = cursor.getString(8);
            // The file upload comes before the synced check, so a row whose answer was already
            // sent still gets its file uploaded.
            if (cursor.getInt(10) == 0 && filePath != null && !filePath.isEmpty()) {
                uploadFile(baseUrl + "/surveys/" + surveyId + "/files/", rowId, cursor.getString(2), filePath, headers);
            }
            if (cursor.getInt(9) != 0) {
                continue;
            }
            Observation observation = new Observation();
            observation.setQuestionSurvey(cursor.getInt(2));
            observation.setSurveyType(cursor.getString(3));
            observation.setDataType(cursor.getString(4));
            // A null string value falls back to the file path, so file answers carry their path in
            // the observation.
            observation.setValueInString(cursor.isNull(5) ? filePath : cursor.getString(5));
            observation.setValueInInt(cursor.getInt(6));
            observation.setValueInDouble(cursor.getDouble(7));
            if (!observations.containsKey(surveyId)) {
                observations.put(surveyId, new ArrayList<Observation>());
                rows.put(surveyId, new ArrayList<Long>());
            }
            observations.get(surveyId).add(observation);
            rows.get(surveyId).add(rowId);
        }
        cursor.close();

        String participantId = new SharedPrefMemory(mContext, 0, false).getPaticipantId();
        for (Map.Entry<Integer, ArrayList<Observation>> entry : observations.entrySet()) {
            try {
                JSONObject body = new JSONObject();
                body.put("participant_id", participantId);
                body.put("observations", new JSONArray(new Gson().toJson(entry.getValue())));
                // Checking and claiming the survey under one lock keeps a concurrent sync from
                // posting the same rows.
                synchronized (pendingRows) {
                    if (pendingRows.containsKey(entry.getKey())) {
                        continue;
                    }
                    pendingRows.put(entry.getKey(), rows.get(entry.getKey()));
                }
                // The survey id doubles as the request code, which is how the reply finds its rows
                // in pendingRows.
                new APIRequests(mContext, this).callServer(baseUrl + "/surveys/" + entry.getKey() + "/observations/",
                        Request.Method.POST, body.toString(), headers, entry.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadFile(String url, long rowId, String questionId, String filePath, HashMap<String, String> headers) {
        // Rows are marked only when the upload reports success; on failure the flag stays 0 and
        // the file is tried again on the next sync.
        if (UploadUtils.uploadFile(url, filePath, questionId, new File(filePath).getName(), headers)) {
            ContentValues values = new ContentValues();
            values.put(SurveyContract.SurveyEntry.COLUMN_IS_FILE_SYNC, 1);
            mContext.getContentResolver().update(SurveyContract.SurveyEntry.CONTENT_URI, values,
                    SurveyContract.SurveyEntry._ID + "=?", new String[]{String.valueOf(rowId)});
        }
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        List<Long> rowIds;
        synchronized (pendingRows) {
            // A null result means the code matches no pending POST, so nothing is marked.
            rowIds = pendingRows.remove(requestCode);
        }
        if (rowIds == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(SurveyContract.SurveyEntry.COLUMN_IS_SYNC, 1);
        for (Long rowId : rowIds) {
            mContext.getContentResolver().update(SurveyContract.SurveyEntry.CONTENT_URI, values,
                    SurveyContract.SurveyEntry._ID + "=?", new String[]{String.valueOf(rowId)});
        }
        Log.i("Web2rk", "Survey " + requestCode + " synced");
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // The rows keep is_sync 0, so the next sync picks them up and posts them again.
        synchronized (pendingRows) {
            pendingRows.remove(requestCode);
        }
        Log.i("Web2rk", "Survey " + requestCode + " not synced: " + error);
    }
}
