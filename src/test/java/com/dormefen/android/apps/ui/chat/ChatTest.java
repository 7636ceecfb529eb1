/*
 * Runs one chat end to end through the app's screens: the app user sends a message to the agent
 * from ChatActivity, and then, with the agent logged into the chat, ChatsActivity shows that chat
 * with its preview and one missed message.
 */
package com.dormefen.android.apps.ui.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.models.User;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;
import com.obrolio.android.chat.ChatFragment;
import com.obrolio.android.chat.GuruChat;
import com.obrolio.android.chat.R;
import com.obrolio.android.chat.models.ChatUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A logged-in user sends a chat message; it shows in the chat and in the other user's list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void sentMessageShowsInChatAndInOtherUsersList() {
        Context app = RuntimeEnvironment.getApplication();
        UserPreferenceUtil.setDefaultLanguage(app, "en");
        AppHost host = new AppHost();
        // Per-run ids stop rows left by earlier tests in the shared chat database from matching
        // these assertions.
        String me = "71" + System.nanoTime() % 100000, agent = "51" + System.nanoTime() % 100000;
        // The agent has used the chat on his own device before.
        ChatUser agentUser = new ChatUser(agent, "Andi Wijaya", "andi@example.com", "");
        GuruChat.getInstance(app).login(agentUser);
        // Logging out right after the agent's login leaves the chat with no user logged in before
        // the app user is stored.
        GuruChat.getInstance(app).logout();
        host.pump();
        // Stores the app's logged-in user with id me from a JSON form of User, together with the
        // login email and password.
        UserPreferenceUtil.storeUserDetails(app, new Gson().fromJson("{\"user_id\":\"" + me
                + "\",\"full_name\":\"Demo User\",\"email\":\"demo@example.com\"}", User.class),
                "demo@example.com", "password");

        // EXTRA_OTHER_USER names the chat partner by id; the screen shows his name, looked up from
        // his earlier chat login.
        Activity chat = host.launch(new Intent(app, ChatActivity.class).putExtra(ChatFragment.EXTRA_OTHER_USER, agent));
        // The full list of visible texts is the failure message, so a failed run shows what the
        // screen held.
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("Andi Wijaya"));
        ((EditText) chat.findViewById(R.id.message_text)).setText("Masih tersedia?");
        chat.findViewById(R.id.message_send).performClick();
        host.pump();
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("Masih tersedia?"));
        // Finishing and pumping closes the chat screen before the user switch below.
        chat.finish();
        host.pump();

        // The agent opens his chats: the message is there with one missed message.
        GuruChat.getInstance(app).login(agentUser);
        Activity chats = host.launch(new Intent(app, ChatsActivity.class));
        String texts = AppHost.visibleTexts(chats).toString();
        // The list's toString joins texts with ", ", so "Demo User, Masih tersedia?" means the
        // title is directly followed by the preview, and ", 1]" means the last visible text is the
        // unread count 1.
        assertTrue(texts, texts.contains("Demo User, Masih tersedia?") && texts.contains(", 1]"));
        chats.finish();
        host.pump();
    }
}
