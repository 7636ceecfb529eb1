/*
 * Immutable row of the chats list. Title and avatar are not stored but read from otherUser on each
 * call, so otherUser must not be null when getTitle or getAvatar is used. getPreview and
 * getUnreadCount expose lastMessage and missedCount under other names.
 */
package com.obrolio.android.chat.models;

/**
 * A row of the chats list: the last message, its time, the unread count and the other user.
 */
public class Chat {
    private final String id;
    private final String lastMessage;
    private final long timestamp;
    private final int missedCount;
    private final ChatUser otherUser;

    public Chat(String id, String lastMessage, long timestamp, int missedCount, ChatUser otherUser) {
        this.id = id;
        this.lastMessage = lastMessage;
        this.timestamp = timestamp;
        this.missedCount = missedCount;
        this.otherUser = otherUser;
    }

    public String getId() { return id; }
    public String getPreview() { return lastMessage; }
    public long getTimestamp() { return timestamp; }
    public int getUnreadCount() { return missedCount; }
    public ChatUser getOtherUser() { return otherUser; }
    public String getTitle() { return otherUser.getName(); }
    public String getAvatar() { return otherUser.getAvatar(); }
}
