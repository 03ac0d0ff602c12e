package com.teltevia.android.web2rk.dashboard.Messaging;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the messaging thread, parsed by Gson from the "data" array of the
 * allmessages reply. The timestamp is "yyyy-MM-dd HH:mm:ss[.f]" or "Now" for one just sent.
 */
public class MessageItem {
    @SerializedName("message_id")
    private int messageId;
    @SerializedName("message_body")
    private String messageBody;
    @SerializedName("message_from")
    private int messageFrom;
    @SerializedName("message_to")
    private int messageTo;
    @SerializedName("message_timestamp")
    private String messageTimestamp;

    public MessageItem(String body, int fromId, int toId, String timestamp) {
        this.messageBody = body;
        this.messageFrom = fromId;
        this.messageTo = toId;
        this.messageTimestamp = timestamp;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getMessageFrom() {
        return messageFrom;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageTimestamp() {
        return messageTimestamp;
    }
}
