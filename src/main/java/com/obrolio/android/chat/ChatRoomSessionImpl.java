/*
 * Streams the signed-in user's chat list from Firebase. An auth listener added in the constructor
 * calls start when a user is present, and start subscribes to chats flagged for that user id. Each
 * added or changed chat is resolved to its other member, whose profile is read once and combined
 * with the chat metadata into a Chat for the callback. stop detaches both listeners. Errors reach
 * the callback as codes: 0 for cancelled reads and 1 for no signed-in user.
 */
package com.obrolio.android.chat;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.obrolio.android.chat.models.Chat;
import com.obrolio.android.chat.models.ChatUser;

class ChatRoomSessionImpl extends ChatRoomSession {
    private final FirebaseDatabase db;
    private final FirebaseAuth auth;

    private Query chatsQuery;
    String userId;
    /**
     * This guards against repeated auth events attaching the listeners a second time.
     */
    private boolean started;

    public ChatRoomSessionImpl(Callback callback, FirebaseApp app) {
        super(callback);

        db = FirebaseDatabase.getInstance(app);
        auth = FirebaseAuth.getInstance(app);
        auth.addAuthStateListener(authStateListener);
    }

    @Override
    public void stop() {
        super.stop();

        if (chatsQuery != null) {
            // chatsQuery is null if no user ever signed in during this session.
            chatsQuery.removeEventListener(chatsChildEventListener);
        }
        auth.removeAuthStateListener(authStateListener);
    }

    private FirebaseAuth.AuthStateListener authStateListener = firebaseAuth -> {
        // A missing user reports code 1, which ChatFragment treats as a login error.
        if (firebaseAuth.getCurrentUser() == null) {
            if (callback != null) {
                // login error
                callback.onError(1);
            }
        } else {
            start();
        }
    };

    void start() {
        if (!started) {
            final FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                started = true;
                userId = user.getUid();
                // A chat belongs to the user when it has a child keyed by their uid with the value
                // true.
                chatsQuery = db.getReference("chats")
                        .orderByChild(userId).equalTo(true);
                chatsQuery.addChildEventListener(chatsChildEventListener);
                // This one-time read exists only to detect an empty list. Individual chats arrive
                // through the child listener.
                chatsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() == 0 && callback != null) {
                            callback.onEmpty();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onError(0);
                        }
                    }
                });
            }
        }
    }

    private final ChildEventListener chatsChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            processChatRoomData(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            processChatRoomData(dataSnapshot);
        }

        @Override public void onChildRemoved(DataSnapshot dataSnapshot) { }
        @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null) {
                callback.onError(0);
            }
        }
    };

    /**
     * Chats with no other member are dropped. The profile is read once, so later profile changes
     * show up only on the next change to the chat.
     */
    void processChatRoomData(final DataSnapshot chatSnapshot) {
        String otherUserId = getOtherUser(chatSnapshot);

        if (!TextUtils.isEmpty(otherUserId)) {
            db.getReference("users").child(otherUserId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot userSnapshot) {
                    // A missing user profile means no Chat is reported at all.
                    if (userSnapshot.exists() && callback != null) {
                        ChatUserModel userModel = userSnapshot.getValue(ChatUserModel.class);
                        ChatModel chatModel = chatSnapshot.getValue(ChatModel.class);
                        ChatUser user = new ChatUser(
                                userSnapshot.getKey(),
                                userModel.getName(),
                                userModel.getEmail(),
                                userModel.getAvatar());
                        Chat chat = new Chat(chatSnapshot.getKey(),
                                chatModel.getLastMessage(),
                                chatModel.getLastMessageTimestamp() == null ? 0 : chatModel.getLastMessageTimestamp(),
                                (chatModel.getMissedMessage() != null && !TextUtils.equals(chatModel.getLastMessageSenderId(), userId)) ? chatModel.getMissedMessage() : 0,
                                user);
                        callback.onReceivedNewChat(chat);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null) {
                        callback.onError(0);
                    }
                }
            });
        }
    }

    private String getOtherUser(DataSnapshot chatSnapshot) {
        // This returns the first key that is neither a metadata field nor the user's own id. For
        // example, children lastMessage, u1 and u2 with userId u1 give u2. It returns "" when
        // there is none.
        for (DataSnapshot field : chatSnapshot.getChildren()) {
            if (!ChatModel.FIELDS.contains(field.getKey())
                    && !TextUtils.equals(field.getKey(), userId)) {
                return field.getKey();
            }
        }
        return "";
    }
}
