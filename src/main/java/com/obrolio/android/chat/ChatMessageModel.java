/*
 * Mirrors one chat message record in Firebase Realtime Database. It is read back through its
 * getters, turned into the app's ChatMessage by mapModel, and written as a multi-path update map
 * by createMap, with the server filling in the time.
 */
package com.obrolio.android.chat;

import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

class ChatMessageModel {
    private static final String SENDER_FIELD = "sender";
    private static final String MSG_FIELD = "message";
    private static final String TS_FIELD = "timestamp";

    final String sender;
    final String message;
    private final Long timestamp;

    /**
     * A no-argument constructor lets Firebase build instances from snapshots.
     */
    public ChatMessageModel() {
        this.sender = null;
        this.message = null;
        this.timestamp = null;
    }

    public ChatMessageModel(String sender, String message) {
        this.sender = sender;
        this.message = message;
        this.timestamp = null;
    }

    public String getSender() { return sender; }
    public String getMessage() { return message; }
    /**
     * A missing timestamp reads as 0.
     */
    public long getTimestamp() { return timestamp == null ? 0 : timestamp; }

    @Exclude
    public ChatMessage mapModel(String id, String userId) {
        return new ChatMessage(
                id,
                message,
                timestamp == null ? 0 : timestamp,
                TextUtils.equals(userId, sender));
    }

    @Exclude
    public Map<String, Object> createMap(String chatId, String messageId) {
        // The keys are paths under the database root, so the map can be merged with other path
        // updates into a single write.
        final String messagePath = "messages/" + chatId + "/" + messageId + "/";

        return new HashMap<String, Object>() {{
            put(messagePath + SENDER_FIELD, sender);
            put(messagePath + MSG_FIELD, message);
            // The server timestamp placeholder is replaced by the server's clock when the write
            // lands.
            put(messagePath + TS_FIELD, ServerValue.TIMESTAMP);
        }};
    }
}
