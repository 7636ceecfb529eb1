package com.obrolio.android.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.obrolio.android.chat.models.ChatUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat on its own named FirebaseApp, so it does not depend on the default app's configuration.
 */
class GuruChatImpl extends GuruChat {
    private static final String APP_NAME = "guru-chat";

    private final FirebaseApp app;

    GuruChatImpl(Context context) {
        super(context);
        app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId(context.getString(R.string.chat_firebase_application_id))
                .setApiKey(context.getString(R.string.chat_firebase_api_key))
                .setDatabaseUrl(context.getString(R.string.chat_firebase_database_url))
                .build(), APP_NAME);
    }

    /**
     * Signs in as the prefixed user id and publishes the user's name and email under "users", where
     * the other party's session reads them. No token service is configured, so the user id itself
     * is given as the custom token.
     */
    @Override
    public void login(@NonNull ChatUser user) {
        final String userId = addIdPrefix(user.getId());
        FirebaseAuth.getInstance(app).signInWithCustomToken(userId);
        final Map<String, Object> userMap = new HashMap<>();
        userMap.put("name", user.getName());
        userMap.put("email", user.getEmail());
        FirebaseDatabase.getInstance(app).getReference("users").child(userId).updateChildren(userMap);
    }

    @Override
    public void logout() {
        FirebaseAuth.getInstance(app).signOut();
    }

    @Override
    public ChatSession startChatSessionUsingChatId(String chatId, String otherUserId, @NonNull ChatSession.Callback callback) {
        return new ChatSessionImpl(callback, chatId, addIdPrefix(otherUserId), app);
    }

    @Override
    public ChatSession startChatSessionUsingOtherUserId(String otherUserId, @NonNull ChatSession.Callback callback) {
        return new ChatSessionImpl(callback, addIdPrefix(otherUserId), app);
    }

    @Override
    public ChatRoomSession startChatRoomSession(@NonNull ChatRoomSession.Callback callback) {
        return new ChatRoomSessionImpl(callback, app);
    }
}
