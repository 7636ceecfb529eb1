/*
 * Tests the chat sessions of the GuruChat singleton against its database, switching which user is
 * logged in within one test. Each test logs users in, opens person-to-person or room sessions with
 * a Recorder, then idles the main looper so that database callbacks are delivered before
 * asserting. chatNode reads the stored chat record directly to check the missed-message counter
 * and last message. Every session a test opens is kept in one list and stopped after the test,
 * because the singleton outlives it.
 */
package com.dormefen.android.apps.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrolio.android.chat.ChatMessage;
import com.obrolio.android.chat.ChatRoomSession;
import com.obrolio.android.chat.ChatSession;
import com.obrolio.android.chat.GuruChat;
import com.obrolio.android.chat.models.Chat;
import com.obrolio.android.chat.models.ChatUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The chat's rules: the sessions on the in-memory database (messages, missed count, read state, typing, errors). */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final GuruChat chat = GuruChat.getInstance(app);
    /**
     * Fresh ids per run keep tests apart on a shared database; the "72" and "52" prefixes keep me
     * and agent distinct even if both nanoTime remainders are equal.
     */
    private final String me = "72" + System.nanoTime() % 100000, agent = "52" + System.nanoTime() % 100000;

    /**
     * Records every callback in arrival order so tests can assert counts and sequences, for
     * example typing as "[true]" or errors as "[1, 1]"; onEmpty is ignored.
     */
    static class Recorder implements ChatSession.Callback, ChatRoomSession.Callback {
        final List<ChatMessage> messages = new ArrayList<>();
        final List<Boolean> typing = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        final List<Chat> chats = new ArrayList<>();
        String title;

        @Override public void onReceivedChatInfo(String title, String avatar) { this.title = title; }
        @Override public void onReceivedNewMessage(ChatMessage message) { messages.add(message); }
        @Override public void onReceivedTypingStatusChanged(boolean typingStatus) { typing.add(typingStatus); }
        @Override public void onEmpty() { }
        @Override public void onError(int error) { errors.add(error); }
        @Override public void onReceivedNewChat(Chat chat) { chats.add(chat); }
    }

    /**
     * Held as Object because it mixes ChatSession and ChatRoomSession; stopSessions casts each one
     * back.
     */
    private final List<Object> sessions = new ArrayList<>();

    private ChatSession open(String otherUserId, Recorder recorder) {
        ChatSession session = chat.startChatSessionUsingOtherUserId(otherUserId, recorder);
        sessions.add(session);
        return session;
    }

    private void openRoom(Recorder recorder) {
        sessions.add(chat.startChatRoomSession(recorder));
    }

    /** Sessions live in the chat singleton; stop them so that later tests do not see them. */
    @After
    public void stopSessions() {
        for (Object session : sessions) {
            // Anything that is not a ChatSession is cast to ChatRoomSession; open and openRoom are
            // the only places that add to the list.
            if (session instanceof ChatSession) ((ChatSession) session).stop();
            else ((ChatRoomSession) session).stop();
        }
    }

    /**
     * Calling login again with another id switches the chat's user within one test; idling the
     * looper lets login's database work finish before the next step.
     */
    private void login(String id, String name) {
        chat.login(new ChatUser(id, name, id + "@example.com", ""));
        ShadowLooper.idleMainLooper();
    }

    /** The chat node of me and the agent, as stored. */
    private Map<?, ?> chatNode() {
        // A one-element array lets the anonymous listener hand its value back; it stays null if
        // the query is cancelled.
        final Object[] node = new Object[1];
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("guru-chat")).getReference("chats")
                .orderByChild("ID_" + me).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) {
                        node[0] = snapshot.getChildren().iterator().next().getValue();
                    }
                    @Override public void onCancelled(DatabaseError error) { }
                });
        // The listener fires only when the main looper runs, so node[0] must not be read before
        // this call.
        ShadowLooper.idleMainLooper();
        return (Map<?, ?>) node[0];
    }

    @Test
    public void sentMessagesComeBackAndCountAsMissedForTheOtherUserOnly() {
        // The agent logs in first so that he is a known chat user; an unknown other user gives
        // error 2, as the last test shows.
        login(agent, "Andi Wijaya");
        login(me, "Demo User");
        Recorder mine = new Recorder();
        ChatSession session = open(agent, mine);
        ShadowLooper.idleMainLooper();
        // Idling after each send keeps the two messages in order, so "Halo" is message 0 and the
        // other is message 1.
        session.sendMessage("Halo");
        ShadowLooper.idleMainLooper();
        session.sendMessage("Masih tersedia?");
        ShadowLooper.idleMainLooper();
        assertEquals("Andi Wijaya", mine.title);
        assertEquals(2, mine.messages.size());
        assertEquals("Halo", mine.messages.get(0).getMessage());
        assertTrue(mine.messages.get(1).isOutgoing() && mine.messages.get(1).getTimestamp() > 0);
        // Two sends raise missedMessage from 0 to 2; the count belongs to the receiver, so the
        // sender's own room still shows 0 unread.
        assertEquals(2L, ((Number) chatNode().get("missedMessage")).longValue());
        assertEquals("Masih tersedia?", chatNode().get("lastMessage"));

        Recorder myRoom = new Recorder();
        openRoom(myRoom);
        ShadowLooper.idleMainLooper();
        assertEquals(0, myRoom.chats.get(0).getUnreadCount());
        // Stopped before the user switch so that the agent's login does not run under an open
        // session of mine.
        session.stop();
        login(agent, "Andi Wijaya");
        Recorder agentRoom = new Recorder();
        openRoom(agentRoom);
        ShadowLooper.idleMainLooper();
        // The room may report the same chat more than once, so the last row reported is the latest
        // state.
        Chat row = agentRoom.chats.get(agentRoom.chats.size() - 1);
        assertEquals("Demo User", row.getTitle());
        assertEquals("Masih tersedia?", row.getPreview());
        assertEquals(2, row.getUnreadCount());
    }

    @Test
    public void openingTheChatReadsTheOtherUsersMessagesAndShowsHisTyping() {
        // Both users are logged in once, me first, so that each is known before the agent opens a
        // chat with me.
        login(me, "Demo User");
        login(agent, "Andi Wijaya");
        ChatSession agentSession = open(me, new Recorder());
        ShadowLooper.idleMainLooper();
        agentSession.sendMessage("Ya, masih");
        agentSession.sendTypingStatus(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1L, ((Number) chatNode().get("missedMessage")).longValue());
        agentSession.stop();

        login(me, "Demo User");
        Recorder mine = new Recorder();
        ChatSession session = open(agent, mine);
        ShadowLooper.idleMainLooper();
        // My session receives the agent's message as incoming, his typing status true as the only
        // typing callback, and opening the chat resets missedMessage from 1 to 0.
        assertFalse(mine.messages.get(0).isOutgoing());
        assertEquals("[true]", mine.typing.toString());
        assertEquals(0L, ((Number) chatNode().get("missedMessage")).longValue());
        session.stop();
    }

    @Test
    public void signedOutAndUnknownOtherUserReportErrors() {
        // With no user logged in, the person-to-person session and the room both report error 1,
        // in the order they were opened.
        chat.logout();
        Recorder signedOut = new Recorder();
        open(agent, signedOut);
        openRoom(signedOut);
        ShadowLooper.idleMainLooper();
        assertEquals("[1, 1]", signedOut.errors.toString());

        login(me, "Demo User");
        Recorder unknown = new Recorder();
        // "nobody" plus the agent id never logged in, so the session reports error 2.
        open("nobody" + agent, unknown);
        ShadowLooper.idleMainLooper();
        assertEquals("[2]", unknown.errors.toString());
    }
}
