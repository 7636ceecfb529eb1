/*
 * Describes a chat record: its last-message metadata fields, read back through getters, and an
 * update map that records a newly sent message.
 */
package com.obrolio.android.chat;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ChatModel {
    static final String LAST_MSG_FIELD = "lastMessage";
    static final String LAST_MSG_TS_FIELD = "lastMessageTimestamp";
    static final String LAST_MSG_SENDER_ID_FIELD = "lastMessageSenderId";
    static final String MISSED_MSG_FIELD = "missedMessage";
    /**
     * Every chat child key that is not in this set is taken to be a member user id, which is how
     * getOtherUser finds the partner.
     */
    static final Set<String> FIELDS = new HashSet<String>() {{
        add(LAST_MSG_FIELD);
        add(LAST_MSG_TS_FIELD);
        add(LAST_MSG_SENDER_ID_FIELD);
        add(MISSED_MSG_FIELD);
    }};

    private final String lastMessage = null;
    private final Long lastMessageTimestamp = null;
    private final String lastMessageSenderId = null;
    private final Integer missedMessage = null;

    public static Map<String, Object> createUpdateMap(String chatId, String message) {
        final String chatPath = "chats/" + chatId + "/";

        // Only the text and the server timestamp are written here. The sender id and the missed
        // count are left untouched.
        return new HashMap<String, Object>() {{
            put(chatPath + LAST_MSG_FIELD, message);
            put(chatPath + LAST_MSG_TS_FIELD, ServerValue.TIMESTAMP);
        }};
    }

    public String getLastMessage() { return lastMessage; }
    public Long getLastMessageTimestamp() { return lastMessageTimestamp; }
    public String getLastMessageSenderId() {
        return lastMessageSenderId;
    }
    /**
     * Null becomes 0, so this getter never returns null.
     */
    public Integer getMissedMessage() { return missedMessage == null ? 0 : missedMessage; }
}
