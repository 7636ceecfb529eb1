package com.obrolio.android.chat;

import android.support.annotation.NonNull;

import com.obrolio.android.chat.models.ChatUser;

/**
 * Logs the app's user in and out of the chat; subclasses decide when, and refreshLogin logs in
 * again with the current user when the chat reports a login error.
 */
public abstract class LoginProvider {
    private final GuruChat guruChat;

    public LoginProvider(GuruChat guruChat) {
        this.guruChat = guruChat;
    }

    public void login(@NonNull ChatUser user) {
        guruChat.login(user);
    }

    public void logout() {
        guruChat.logout();
    }

    public abstract void refreshLogin();
}
