package com.obrolio.android.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obrolio.android.chat.models.ChatUser;

/**
 * Entry point for chat sessions, with one instance per process created on first use.
 */
public abstract class GuruChat {

    private static GuruChat instance;
    protected String idPrefix = "";

    /*package*/ GuruChat(Context context) {

    }

    /**
     * Sets the prefix prepended to user ids that don't already start with it
     *
     * @param idPrefix Id prefix; ignored if empty
     */
    public void setIdPrefix(@Nullable String idPrefix) {
        if (!TextUtils.isEmpty(idPrefix))
            this.idPrefix = idPrefix;
    }

    /**
     * The prefix is added only once: with prefix "u_", "42" becomes "u_42", while "u_42" comes
     * back unchanged. Null or empty ids are returned as they are. With the default empty prefix,
     * every id is returned unchanged.
     */
    String addIdPrefix(String userId) {
        if (TextUtils.isEmpty(userId) || userId.startsWith(idPrefix)) return userId;
        return idPrefix + userId;
    }

    /**
     * Gets singleton instance of GuruChat
     *
     * @param context Context
     * @return GuruChat's instance
     */
    public synchronized static GuruChat getInstance(Context context) {
        // synchronized ensures a single instance even when called from several threads. The
        // application context is passed so the long-lived instance is not given the caller's
        // activity.
        if (instance == null)
            instance = new GuruChatImpl(context.getApplicationContext());
        return instance;
    }

    /**
     * Logs user into the Chat system
     *
     * @param user user to be login
     */
    public abstract void login(@NonNull ChatUser user);

    /**
     * Logs user out of the Chat system
     */
    public abstract void logout();

    /**
     * Starts a Chat Session for a specific chat
     *
     * @param chatId      chat identifier
     * @param callback    callback used to get called when the session is ready
     * @param otherUserId the other party user identifier
     * @return new start ChatSession
     */
    public abstract ChatSession startChatSessionUsingChatId(String chatId, String otherUserId, @NonNull ChatSession.Callback callback);

    /**
     * Starts a Chat Session with another user
     *
     * @param otherUserId the other party user identifier
     * @param callback    callback used to get called when the session is ready
     * @return new start ChatSession
     */
    public abstract ChatSession startChatSessionUsingOtherUserId(String otherUserId, @NonNull ChatSession.Callback callback);

    /**
     * Starts a Chat Room (aka chats list) Session for logged in user
     *
     * @param callback callback used to get called when the session is ready
     * @return new start ChatRoomSession
     */
    public abstract ChatRoomSession startChatRoomSession(@NonNull ChatRoomSession.Callback callback);
}
