package com.teltevia.android.web2rk.dashboard.Messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Message listing control adapter
 */

public class MessageListAdapter extends RecyclerView.Adapter {
    /**
     * The view type depends only on the sender id. Messages from participantId are sent, and every
     * other sender, including the investigator, is received.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context mContext;
    private List<MessageItem> mMessageList;
    int participantId, investigatorId;

    /**
     * The caller's list is kept by reference, so items the activity adds appear after
     * notifyDataSetChanged.
     */
    public MessageListAdapter(Context context, List<MessageItem> messageList, int participantId, int investigatorId) {
        mContext = context;
        mMessageList = messageList;
        this.participantId = participantId;
        this.investigatorId = investigatorId;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        MessageItem message = (MessageItem) mMessageList.get(position);

        if (message.getMessageFrom() == participantId) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sent, parent, false);
            return new MessageListAdapter.SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new MessageListAdapter.ReceivedMessageHolder(view);
        }

        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageItem message = mMessageList.get(position);

        // This switches on the holder's own type, so each cast matches the class
        // onCreateViewHolder made for that type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    // message timestamp showing formatting
    private String getTimestamp(String timestamp) {
        // fallback when the timestamp can't be parsed: the timestamp without its fractional part
        String newTimestamp = timestamp.split("\\.")[0];
        // for just added message, show "Now" in timestamp position
        if(timestamp.equals("Now")) {
            newTimestamp = "Now";
        } else {
            try {
                // calendar instance for timestamp
                Calendar calendar = Calendar.getInstance();
                // Server times are read as New York wall-clock time. They are formatted in the
                // device zone and parsed again, so calendar holds local wall-clock time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                Date date = sdf.parse(timestamp);
                sdf.setTimeZone(TimeZone.getDefault());
                newTimestamp = sdf.format(date);
                calendar.setTime(sdf.parse(newTimestamp));
                // current calendar instance
                Calendar c = Calendar.getInstance();
                // extracting date, hours and minute to reduce computations for readability
                int thisDate = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                int currentDate = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
                Calendar yesterday = (Calendar) c.clone();
                yesterday.add(Calendar.DATE, -1);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minElement = calendar.get(Calendar.MINUTE);
                String minute = minElement < 10 ? "0" + minElement : String.valueOf(minElement);
                String amPM = hour < 12 ? "AM" : "PM";
                // This converts a 0–23 hour to a 12-hour clock: 0 becomes 12, 13 becomes 1, and 12
                // stays 12.
                int hourOfHalfDay = hour % 12 == 0 ? 12 : hour % 12;
                if (thisDate != currentDate) {
                    // for message sent yesterday
                    if (thisDate == yesterday.get(Calendar.YEAR) * 1000 + yesterday.get(Calendar.DAY_OF_YEAR)) {
                        newTimestamp = "Yesterday " + hourOfHalfDay + ":" + minute + " " + amPM;
                    // for message sent before yesterday
                    } else {
                        String month = new SimpleDateFormat("MMM").format(calendar.getTime());
                        thisDate = calendar.get(Calendar.DATE);
                        newTimestamp = month + " " + thisDate + " " + hourOfHalfDay + ":" + minute + " " + amPM;
                    }
                // for messages sent today
                } else {
                    long difference = c.getTimeInMillis() - calendar.getTimeInMillis();
                    // difference / 1000L is long division, so sub-second parts are dropped first.
                    // Example: 150000 ms gives 150 s, hrCount about 0.042, minCount 2.5, and
                    // minSinceSent 2. Another example: 5400000 ms gives hrsSinceSent 1, which
                    // selects the "Today" branch.
                    float hrCount = difference / 1000L / 3600.0f;
                    float minCount = hrCount * 60;
                    float secCount = minCount * 60;
                    int hrsSinceSent = (int) hrCount;
                    int minSinceSent = (int) minCount;
                    int secSinceSent = (int) secCount;
                    // for messages sent more than one hour ago but within today
                    if (hrsSinceSent > 0) {
                        int hrNumber = hour % 12;
                        if(hrNumber == 0) {
                            hrNumber = 12;
                        }
                        newTimestamp = "Today " + hrNumber + ":" + minute + " " + amPM;
                    // for messages sent less than one hour ago
                    } else {
                        if(minSinceSent > 0) {
                            // The plurals resource gets minSinceSent both as the quantity and as
                            // the format argument.
                            newTimestamp = mContext.getResources().getQuantityString(R.plurals.minutes, minSinceSent, minSinceSent);
                        } else {
                            // A timestamp ahead of the device clock gives a negative difference,
                            // so secSinceSent is 0 or less and "0 seconds ago" is shown.
                            newTimestamp = (secSinceSent > 0 ? secSinceSent : "0") + " seconds ago";
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return newTimestamp;
    }

    // Inner class to hold the views
    // using an HTMLTextView, since mobile data has options for text to be bold, italic, underlined

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        HtmlTextView messageText;
        TextView timeText;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (HtmlTextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(MessageItem message) {
            // Sent bodies use setText, while received bodies use setHtml, so only received
            // messages are rendered as HTML.
            messageText.setText(message.getMessageBody());
            // Format the stored timestamp into a readable String using method.
            timeText.setText(getTimestamp(message.getMessageTimestamp()));
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        // no profile image for iconnect thread, so hiding for now.
        ImageView profileImage;
        TextView nameText, timeText;
        HtmlTextView messageText;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = (HtmlTextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(MessageItem message) {
            messageText.setHtml(message.getMessageBody());
            timeText.setText(getTimestamp(message.getMessageTimestamp()));
        }
    }
}
