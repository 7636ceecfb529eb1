/*
 * The base for a session that streams the user's chat list to a Callback until stop is called.
 */
package com.obrolio.android.chat;

import com.obrolio.android.chat.models.Chat;

public abstract class ChatRoomSession {
    protected Callback callback;

    protected ChatRoomSession(Callback callback) {
        this.callback = callback;
    }

    public void stop() {
        // After stop, subclasses must check callback for null before each use.
        this.callback = null;
    }

    public interface Callback {
        void onReceivedNewChat(Chat chat);
        void onEmpty();
        void onError(int error);
    }
}
