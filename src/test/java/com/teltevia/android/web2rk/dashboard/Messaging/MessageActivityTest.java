/*
 * Tests MessageActivity against a local StudyServer after signing up a participant. The first test
 * reaches the thread from the dashboard's messaging contacts, and the second launches
 * MessageActivity directly. Both send a message, then wait until messageList grows by one and the
 * new entry's timestamp is no longer "Now", meaning it was refetched from the server. They then
 * check its body and, in the first test, its sender.
 */
package com.teltevia.android.web2rk.dashboard.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        new Participant(context).signUp("messages@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    @Test
    public void theContactOpensTheThreadAndAReplyAppearsAfterTheRefetch() throws Exception {
        DashboardControllerActivity dashboard = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        dashboard.findViewById(R.id.messaging_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the overlay shown on first opening stores a flag that it was closed.
        dashboard.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close).performClick();
        assertTrue(new SharedPrefMemory(context, 0, false).getIsMessageOverlayClosed());
        RecyclerView contacts = dashboard.findViewById(R.id.recyclerView);
        // The contacts list is laid out so its rows exist for getChildAt.
        Participant.layout(contacts);
        contacts.getChildAt(0).findViewById(R.id.icon_message).performClick();
        // The contact's message icon starts MessageActivity, and that intent is reused to build
        // the thread screen.
        Intent thread = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), thread.getComponent().getClassName());

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, thread).setup().get();
        RecyclerView messages = activity.findViewById(R.id.reyclerview_message_list);
        // Waits until the adapter is set and holds at least one message before counting.
        StandIn.await(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        // The count is taken before sending, so the new message is the entry at index before.
        int before = messages.getAdapter().getItemCount();

        ((EditText) activity.findViewById(R.id.edittext_chatbox)).setText("When is my next visit?");
        activity.findViewById(R.id.button_chatbox_send).performClick();
        StandIn.await(() -> activity.messageList.size() == before + 1
                && !"Now".equals(activity.messageList.get(before).getMessageTimestamp()));
        assertEquals("When is my next visit?", activity.messageList.get(before).getMessageBody());
        // The sender must be the participant's IConnect id held in SharedPrefMemory.
        assertEquals(new SharedPrefMemory(context, 0, false).getIConnectParticipantId(),
                activity.messageList.get(before).getMessageFrom());
    }

    @Test
    public void aMessageWithQuotesShowsBackInTheThreadAsTyped() throws Exception {
        // Launched without an intent, the activity still loads a thread with messages.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        StandIn.await(() -> activity.messageList.size() > 0);
        int before = activity.messageList.size();

        ((EditText) activity.findViewById(R.id.edittext_chatbox)).setText("He said \"hi\"");
        activity.findViewById(R.id.button_chatbox_send).performClick();
        StandIn.await(() -> activity.messageList.size() == before + 1
                && !"Now".equals(activity.messageList.get(before).getMessageTimestamp()));
        // Quotes in the text come back from the server exactly as typed.
        assertEquals("He said \"hi\"", activity.messageList.get(before).getMessageBody());
    }
}
