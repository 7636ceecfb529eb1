package com.obrolio.android.chat;

/**
 * One message of a chat as shown in the conversation: outgoing when the signed-in user sent it.
 */
public class ChatMessage {
    private final String id;
    private final String message;
    private final long timestamp;
    private final boolean outgoing;

    public ChatMessage(String id, String message, long timestamp, boolean outgoing) {
        this.id = id;
        this.message = message;
        this.timestamp = timestamp;
        this.outgoing = outgoing;
    }

    public String getId() { return id; }
    public String getMessage() { return message; }
    public long getTimestamp() { return timestamp; }
    public boolean isOutgoing() { return outgoing; }
}
