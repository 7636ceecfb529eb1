/*
 * Keeps the chat LoginProvider's session in step with the app's own login state. refreshLogin and
 * the logged-in broadcast both build a ChatUser from values stored through UserPreferenceUtil and
 * pass it to login, while the logout broadcast calls logout. start and stop share the receiver
 * field: start registers a receiver only when none is held, and stop unregisters it and clears the
 * field so a later start can register again.
 */
package com.dormefen.android.apps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obrolio.android.chat.GuruChat;
import com.obrolio.android.chat.LoginProvider;
import com.obrolio.android.chat.models.ChatUser;

public class GuruLoginProvider extends LoginProvider {
    private final Context context;
    private BroadcastReceiver broadcastReceiver;

    public GuruLoginProvider(Context context) {
        super(GuruChat.getInstance(context));
        this.context = context;
    }

    @Override
    public void refreshLogin() {
        // Does nothing when the stored state says no user is logged in.
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            login(createChatUser());
        }
    }

    public void start() {
        if (broadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("UserPreferenceUtil.ACTION_LOGGED_IN");
            intentFilter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "UserPreferenceUtil.ACTION_LOGGED_IN":
                            login(createChatUser());
                            break;
                        case "com.dormefen.android.apps.widget.ACTION_LOGOUT":
                            logout();
                            break;
                    }
                }
            };
            // LocalBroadcastManager delivers only broadcasts sent through its own sendBroadcast
            // within this app's process.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public void stop() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Reads the id, name and enquiry email at call time, so each login uses the values stored at
     * that moment.
     */
    ChatUser createChatUser() {
        String userId = UserPreferenceUtil.getUserId(context);
        String userName = UserPreferenceUtil.getUserName(context);
        String email = UserPreferenceUtil.getEnquiryEmail(context);
        String contactNumber = "";
        return new ChatUser(userId, userName, email, contactNumber);
    }
}
