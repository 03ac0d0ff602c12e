/*
 * Loads one conversation thread between a participant and an investigator from a messaging server,
 * shows it in a RecyclerView, and posts the user's replies. onCreate builds the auth header from
 * shared preferences and starts the first fetch. Both requests answer through getNetworkResponse,
 * which routes by request code to parseMessages or parseSentMsgResponse. parseMessages replaces
 * messageList and the adapter, and records latestInvMsgId, which postMessage sends with every
 * reply. A sent message is added to the list at once with the "Now" timestamp, and the thread is
 * fetched again only when the server answers the reply with status 1.
 */
package com.teltevia.android.web2rk.dashboard.Messaging;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read and Reply iConnect messages with this activity
 */

public class MessageActivity extends AppCompatActivity implements NetworkInterface, View.OnClickListener {

    /**
     * Both requests share the same callbacks, so these two codes are the only way
     * getNetworkResponse tells a fetch result from a reply result.
     */
    private static final int REQUEST_CODE_FETCH_MESSAGES = 9001;
    private static final int REQUEST_CODE_REPLY_MESSAGES = 9002;
    private RecyclerView mMessageRecycler;
    private MessageListAdapter mMessageAdapter;

    EditText messageEditText;
    Toolbar toolbar;
    CircularProgressView progressView;
    SwipeRefreshLayout swipeRefreshLayout;

    List<MessageItem> messageList = new ArrayList<>();
    /**
     * Stays 0 until a fetch succeeds and holds an investigator message, so a reply sent before
     * then carries message_id 0.
     */
    int latestInvMsgId = 0;

    SharedPrefMemory sharedPrefMemory;
    HashMap<String, String> iConnectSecurityHeader;
    APIRequests apiRequests;

    /**
     * Read once in onCreate and used by postMessage, the send path and the adapter;
     * fetchAllMessages reads the ids from preferences again instead of using these fields.
     */
    int participantId, investigatorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(FormUtils.darkenColor(getResources().getColor(R.color.colorAccent), 0.7f));
        }

        setContentView(R.layout.activity_message);

        // find views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressView = findViewById(R.id.progress_view);
        setupToolbarWithUpNav(getIntent().getStringExtra("ContactName"), R.drawable.backthin);

        sharedPrefMemory = new SharedPrefMemory(MessageActivity.this, 0, true);
        participantId = sharedPrefMemory.getIConnectParticipantId();
        investigatorId = sharedPrefMemory.getIConnectInvestigatorId();
        apiRequests = new APIRequests(this);

        // The header map must be filled before fetchAllMessages below, because each request is
        // sent with it.
        iConnectSecurityHeader = new HashMap<>();
        iConnectSecurityHeader.put("ICONNECT-AUTH-TOKEN", sharedPrefMemory.getIConnectAuthToken());
        iConnectSecurityHeader.put("Accept", "application/json");

        // The fetch starts before mMessageRecycler is assigned below, and parseMessages uses that
        // field, so the response must not be handled before onCreate returns.
        fetchAllMessages(true);

        mMessageRecycler = (RecyclerView) findViewById(R.id.reyclerview_message_list);
        mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));

        ImageButton sendButton = (ImageButton) findViewById(R.id.button_chatbox_send);
        sendButton.setOnClickListener(this);

        messageEditText = findViewById(R.id.edittext_chatbox);
        messageEditText.setOnClickListener(this);
        messageEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Input that is only spaces trims to empty, so the send button turns gray; any visible
            // character turns it the accent color. This matches the trim check that onClick does
            // before sending.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!messageEditText.getText().toString().trim().isEmpty()){
                    sendButton.clearColorFilter();
                    sendButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                }else {
                    sendButton.clearColorFilter();
                    sendButton.setColorFilter(getResources().getColor(R.color.gray));
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Passes false because the swipe layout shows its own indicator; both
                        // network callbacks call setRefreshing(false) to end it.
                        fetchAllMessages(false);
                    }
                }
        );
    }

    /**
     * The caller has already HTML-escaped the text. If a put fails, the exception is only printed,
     * and the request still goes out with whatever fields were added.
     */
    private void postMessage(String message){
        JSONObject IConnectParams = new JSONObject();
        try {
            IConnectParams.put("iconnect_part_id", participantId);
            IConnectParams.put("iconnect_inv_id", investigatorId);
            IConnectParams.put("body", message);
            IConnectParams.put("message_id", latestInvMsgId);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.i("Web2rk", "IConnectParams\n:"+IConnectParams);
        apiRequests.callServer(getString(R.string.MESSAGING_BASE_URL) + "reply/",1, String.valueOf(IConnectParams), iConnectSecurityHeader, REQUEST_CODE_REPLY_MESSAGES);
    }

    /**
     * The progress view is shown only on the first load from onCreate; swipe refresh and the
     * reload after a reply pass false.
     */
    private void fetchAllMessages(boolean toShowProgressBar){
        if (toShowProgressBar) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
        JSONObject IConnectParams = new JSONObject();
        try {
            IConnectParams.put("iconnect_part_id", sharedPrefMemory.getIConnectParticipantId());
            IConnectParams.put("iconnect_inv_id", sharedPrefMemory.getIConnectInvestigatorId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Web2rk", "IConnectParams\n:"+IConnectParams);
        String requestData = String.valueOf(IConnectParams);
        apiRequests.callServer(getString(R.string.MESSAGING_BASE_URL) + "allmessages/",1, requestData, iConnectSecurityHeader, REQUEST_CODE_FETCH_MESSAGES);
    }

    /**
     * The title goes into the toolbar's own tv_title view, and the action bar title is set to
     * empty so the text is not shown twice.
     */
    public void setupToolbarWithUpNav(String title, int icon){
        setSupportActionBar(toolbar);

        TextView textView = toolbar.findViewById(R.id.tv_title);
        textView.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow acts the same as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the input box scrolls to the last message after 500 ms. It does nothing while no
        // adapter is set, which is the case before the first fetch or send.
        if (v.getId() == R.id.edittext_chatbox){
            mMessageRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMessageRecycler.getAdapter() == null) {
                        return;
                    }
                    mMessageRecycler.smoothScrollToPosition(mMessageRecycler.getAdapter().getItemCount()-1);
                }
            }, 500);
        }

        // The message is added to the list before the server answers. If no fetch has built an
        // adapter yet, one is created here around the same messageList.
        if (v.getId() == R.id.button_chatbox_send){
            // Add the message text to the current time in a MessageItem
            String message = messageEditText.getText().toString().trim();
            if (!message.isEmpty()) {
                // The adapter's timestamp formatter shows the literal "Now" as is, without parsing
                // it. The item keeps this value until a later fetch replaces messageList.
                MessageItem newMessage = new MessageItem(message, participantId,investigatorId, "Now");
                messageEditText.setText("");
                messageList.add(newMessage);
                if (mMessageAdapter == null) {
                    mMessageAdapter = new MessageListAdapter(MessageActivity.this, messageList, participantId,investigatorId);
                    mMessageRecycler.setAdapter(mMessageAdapter);
                }
                mMessageAdapter.notifyDataSetChanged();
                mMessageRecycler.smoothScrollToPosition(mMessageRecycler.getAdapter().getItemCount()-1);
                messageEditText.setText("");
                // The trimmed text is escaped and its line breaks become <br/> before sending, so
                // the HTML body of a fetched message shows the same lines.
                postMessage(simpleTextToHtml(message));
            }
        }
    }

    /**
     * Escaping runs before the loop; if it ran after, the inserted <br/> tags would be escaped
     * too. Example: "a<b\r\nc" becomes "a&lt;b<br/>c". The \r is dropped, so a CRLF pair gives one
     * break.
     */
    private static String simpleTextToHtml(String simpleText) {
        String htmlText = TextUtils.htmlEncode(simpleText);
        StringBuilder stringBuilder = new StringBuilder(htmlText.length());
        for (int i = 0; i < htmlText.length(); i++) {
            char c = htmlText.charAt(i);
            switch (c) {
                case '\r':
                    break;
                case '\n':
                    stringBuilder.append("<br/>");
                    break;
                default: stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void getNetworkResponse(String networkResponse, int requestCode) {
        // Runs for both request codes, so the spinner and the refresh indicator stop no matter
        // which request answered.
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();
        swipeRefreshLayout.setRefreshing(false);
        if (requestCode == REQUEST_CODE_FETCH_MESSAGES) {
            Log.i("Web2rk", "IConnectMessageFetchResponse: \n" + networkResponse);
            parseMessages(networkResponse);
        }
        if (requestCode == REQUEST_CODE_REPLY_MESSAGES) {
            Log.i("Web2rk", "IConnectMessageReplyResponse: \n" + networkResponse);
            parseSentMsgResponse(networkResponse);
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        progressView.setVisibility(View.GONE);
        progressView.stopAnimation();
        swipeRefreshLayout.setRefreshing(false);
        // Both request codes get the same toast. A message added by onClick stays in the list with
        // its "Now" timestamp.
        Toast.makeText(MessageActivity.this, "Could not reach the server. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Changes the array in place: each string value of each object element is passed through
     * Html.fromHtml and turned back into plain text. For example, "a&amp;b" becomes "a&b", and
     * tags such as <b> are dropped. Non-object elements and non-string values are left as they
     * are.
     */
    private static void decodeHtmlStrings(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = item.opt(key);
                if (value instanceof String) {
                    try {
                        item.put(key, Html.fromHtml((String) value).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void parseMessages(String networkResponse) {
        // message data is retrieved into this
        Type type = new TypeToken<List<MessageItem>>(){}.getType();
        // holder for message data array
        JSONArray jsonArray = new JSONArray();
        int status = 0;
        // fetch API sends JSON
        try {
            // Unreadable JSON leaves status at 0. A missing "status" key also gives 0, so both
            // cases reach the early return below, and the current list stays on screen.
            JSONObject jsonObject = new JSONObject(networkResponse);
            status = jsonObject.optInt("status", 0);
            // extract the message array from the JSON
            jsonArray = jsonObject.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // if api gives status 0 on fetch, do nothing
        if(status == 0) {
            return;
        }
        // sometimes the message contains html encoded text.
        // converting it back to html
        decodeHtmlStrings(jsonArray);
        // to parse the json data into messageItem object
        messageList = new Gson().fromJson(String.valueOf(jsonArray), type);
        // fetch messages and give them to the recyclerView Adapter
        mMessageAdapter = new MessageListAdapter(MessageActivity.this, messageList, participantId, investigatorId);
        mMessageRecycler.setAdapter(mMessageAdapter);
        // animation for smooth scroll to bottom
        mMessageRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the new adapter is set and scrolls to the newest message,
                // which is the last index.
                mMessageRecycler.smoothScrollToPosition(mMessageRecycler.getAdapter().getItemCount() - 1);
            }
        }, 500);
        // keep track of latest message id sent by investigator so that reply can be
        // posted to correct iconnect thread
        latestInvMsgId = getLatestInvestigatorMessageId(messageList);
    }

    /**
     * Only status 1 triggers a reload. Any other status, or a body that is not JSON, leaves the
     * message added by onClick in place with its "Now" timestamp.
     */
    public void parseSentMsgResponse(String networkResponse) {
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(networkResponse);
            status = jsonObject.optInt("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(status == 1){
            // reply accepted, reload the thread
            fetchAllMessages(false);
        }
    }

    // since its a thread sort of chat between doc and patient, get latest inv message to know
    // which message to reply
    private int getLatestInvestigatorMessageId(List<MessageItem> messages){
        // Returns the largest message id among items whose sender equals investigatorId. It
        // returns 0 when there are no such items or when none of their ids is above 0. For
        // example, investigator messages 4 and 9 and a participant message 12 give 9.
        int thisId, maxId = 0;
        for (MessageItem item:messages) {
            thisId = item.getMessageId();
            if (item.getMessageFrom() == investigatorId) {
                if (thisId > maxId) {
                    maxId = thisId;
                }
            }
        }
        return maxId;
    }
}
