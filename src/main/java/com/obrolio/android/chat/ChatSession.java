/*
 * The base for a session on one conversation, built from a chat id and another user id, or from
 * the other user id alone. Subclasses send messages and typing status and report events to the
 * Callback, which stop clears.
 */
package com.obrolio.android.chat;

public abstract class ChatSession {
    protected String chatId;
    protected String otherUserId;

    protected Callback callback;

    public ChatSession(Callback callback, String chatId, String otherUserId) {
        this.callback = callback;
        this.chatId = chatId;
        this.otherUserId = otherUserId;
    }

    /**
     * Here chatId stays null, so subclasses must locate or create the chat from otherUserId.
     */
    public ChatSession(Callback callback, String otherUserId) {
        this.callback = callback;
        this.otherUserId = otherUserId;
    }

    public void stop() {
        // Subclasses must check callback for null before each call once stop has run.
        this.callback = null;
    }

    public abstract void sendMessage(String message);

    public abstract void sendTypingStatus(boolean typing);

    public interface Callback {
        void onReceivedChatInfo(String title, String avatar);
        void onReceivedNewMessage(ChatMessage message);
        void onReceivedTypingStatusChanged(boolean typingStatus);
        void onEmpty();
        void onError(int error);
    }
}
