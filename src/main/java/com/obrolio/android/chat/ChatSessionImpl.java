package com.obrolio.android.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase-backed chat between the signed-in user and otherUserId. No data is read until a
 * signed-in user is seen; then an existing chat is used, found or created.
 */
class ChatSessionImpl extends ChatSession {

    final FirebaseDatabase db;
    private final FirebaseAuth auth;
    Query chatInfoQuery;
    boolean ready;
    String userId;
    private boolean started;
    private Query messagesQuery;
    private Query typingStatusQuery;
    private Query userInfoQuery;

    /**
     * FirebaseAuth calls this when it is registered and on every later sign-in change, so start()
     * can be reached more than once. userId must be set before start(), because every query path
     * reads it.
     */
    private FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            final FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user == null) {
                if (callback != null) callback.onError(1);
            } else {
                userId = user.getUid();
                start();
            }
        }
    };

    private final ChildEventListener messagesChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            processMessageData(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            processMessageData(dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null) callback.onError(0);
        }
    };

    private final ValueEventListener typingStatusEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null && callback != null)
                callback.onReceivedTypingStatusChanged(dataSnapshot.getValue(Boolean.class));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null) callback.onError(0);
        }
    };

    private final ValueEventListener userInfoEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                final ChatUserModel user = dataSnapshot.getValue(ChatUserModel.class);
                if (callback != null) callback.onReceivedChatInfo(user.getName(), user.getAvatar());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null) callback.onError(0);
        }
    };

    /**
     * Runs on every change to the chat node and clears the missed-message counter when the other
     * user sent the last message, since this user now has those messages open. Any other case
     * aborts, so nothing is written.
     */
    private final ValueEventListener chatInfoEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            chatInfoQuery.getRef().runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    // A transaction can first run against an empty local cache. Returning success
                    // unchanged lets Firebase rerun it with the server value.
                    if (mutableData.getValue() == null) {
                        return Transaction.success(mutableData);
                    }
                    //noinspection unchecked
                    Map<String, Object> chatData = (Map<String, Object>) mutableData.getValue();
                    final String lastSenderId = (String) chatData.get("lastMessageSenderId");
                    final Long missedMessages = (Long) chatData.get("missedMessage");
                    // Only a positive count is reset. The write of 0 fires this listener again,
                    // and that second run aborts here, so the reset does not loop.
                    if (TextUtils.equals(lastSenderId, otherUserId) && missedMessages != null && missedMessages > 0) {
                        chatData.put("missedMessage", 0);
                        mutableData.setValue(chatData);
                        return Transaction.success(mutableData);
                    } else {
                        return Transaction.abort();
                    }
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    if (databaseError != null && callback != null) callback.onError(0);
                }
            });
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null) callback.onError(0);
        }
    };

    public ChatSessionImpl(@NonNull ChatSession.Callback callback, @Nullable String chatId, @NonNull String otherUserId, FirebaseApp firebaseApp) {
        super(callback, chatId, otherUserId);
        db = FirebaseDatabase.getInstance(firebaseApp);
        auth = FirebaseAuth.getInstance(firebaseApp);
        auth.addAuthStateListener(authStateListener);
    }

    public ChatSessionImpl(@NonNull ChatSession.Callback callback, @NonNull String otherUserId, FirebaseApp firebaseApp) {
        super(callback, otherUserId);
        db = FirebaseDatabase.getInstance(firebaseApp);
        auth = FirebaseAuth.getInstance(firebaseApp);
        auth.addAuthStateListener(authStateListener);
    }

    /**
     * Does nothing until the first messages load has finished. The message and the chat-level
     * fields go in one multi-path update so they land together. The missed-message counter is
     * changed separately in a transaction because its new value depends on the stored one.
     */
    @Override
    public void sendMessage(String message) {
        if (!ready) return;
        final DatabaseReference rootRef = db.getReference();
        // push() only generates a key locally. Nothing is stored until updateChildren runs.
        final String messageKey = db.getReference("messages").child(chatId).push().getKey();
        final Map<String, Object> updateMap = new HashMap<>();
        updateMap.putAll(new ChatMessageModel(userId, message).createMap(chatId, messageKey));
        updateMap.putAll(ChatModel.createUpdateMap(chatId, message));
        rootRef.updateChildren(updateMap);
        db.getReference("chats").child(chatId).runTransaction(
                new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData.getValue() == null) {
                            return Transaction.success(mutableData);
                        }
                        //noinspection unchecked
                        Map<String, Object> chatData = (Map<String, Object>) mutableData.getValue();
                        final String lastSenderId = (String) chatData.get("lastMessageSenderId");
                        Long missedMessage = (Long) chatData.get("missedMessage");
                        // Messages from the same sender in a row add up: a count of 2 becomes 3.
                        // When the sender changes, the counter passes to this user and starts
                        // again at 1.
                        if (TextUtils.equals(lastSenderId, userId)) {
                            missedMessage = missedMessage != null ? missedMessage + 1 : 1;
                            chatData.put("missedMessage", missedMessage);
                        } else {
                            chatData.put("lastMessageSenderId", userId);
                            chatData.put("missedMessage", 1);
                        }
                        mutableData.setValue(chatData);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        if (databaseError != null && callback != null) callback.onError(0);
                    }
                });
    }

    @Override
    public void sendTypingStatus(boolean typingStatus) {
        if (!ready) return;
        db.getReference("typingStatus").child(chatId).child(userId).setValue(typingStatus);
    }

    /**
     * Detaches every listener that was attached and clears ready, so later sends are ignored.
     */
    @Override
    public void stop() {
        super.stop();
        if (messagesQuery != null) messagesQuery.removeEventListener(messagesChildEventListener);
        if (typingStatusQuery != null)
            typingStatusQuery.removeEventListener(typingStatusEventListener);
        if (userInfoQuery != null) userInfoQuery.removeEventListener(userInfoEventListener);
        if (chatInfoQuery != null) chatInfoQuery.removeEventListener(chatInfoEventListener);
        auth.removeAuthStateListener(authStateListener);
        started = false;
        ready = false;
    }

    /**
     * The started guard keeps repeated auth callbacks from attaching duplicate listeners.
     */
    void start() {
        if (!started) {
            started = true;
            if (chatId == null)
                searchForChat();
            else {
                setupQueries();
            }
        }
    }

    void setupQueries() {
        setupQueryForMessages();
        setupQueryForTypingStatus();
        setupQueryForChatInfo();
    }

    private void setupQueryForMessages() {
        messagesQuery = db.getReference("messages").child(chatId);
        messagesQuery.addChildEventListener(messagesChildEventListener);
        // Firebase raises value events after the child events for the same data, so ready becomes
        // true only once the existing history has gone through processMessageData.
        messagesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ready = true;
                if (dataSnapshot.getChildrenCount() == 0 && callback != null) {
                    callback.onEmpty();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onError(0);
            }
        });
    }

    private void setupQueryForTypingStatus() {
        typingStatusQuery = db.getReference("typingStatus").child(chatId).child(otherUserId);
        typingStatusQuery.addValueEventListener(typingStatusEventListener);
    }

    /**
     * Each chat node holds a true flag per participant. Query the chats flagged for userId and
     * take the first that also has otherUserId. If none matches, create a new chat.
     */
    private void searchForChat() {
        db.getReference("chats").orderByChild(userId).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!started) return;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot.hasChild(otherUserId)) {
                        chatId = snapshot.getKey();
                        setupQueries();
                        return;
                    }
                }

                createNewChat();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onError(0);
            }
        });
    }

    private void setupQueryForChatInfo() {
        userInfoQuery = db.getReference("users").child(otherUserId);
        userInfoQuery.addValueEventListener(userInfoEventListener);
        chatInfoQuery = db.getReference("chats").child(chatId);
        chatInfoQuery.addValueEventListener(chatInfoEventListener);
    }

    /**
     * Reports error 2 when the other user has no node under "users". A new chat node gets a push
     * key and both participant flags, which is what searchForChat matches on.
     */
    void createNewChat() {
        db.getReference("users").child(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!started) return;
                if (!dataSnapshot.exists()) {
                    if (callback != null) callback.onError(2);
                    return;
                }
                final DatabaseReference chatRef = db.getReference("chats").push();
                chatId = chatRef.getKey();
                final Map<String, Object> chatModel = new HashMap<String, Object>() {
                    {
                        put(userId, true);
                        put(otherUserId, true);
                    }
                };
                chatRef.updateChildren(chatModel);
                setupQueries();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) callback.onError(0);
            }
        });
    }

    /**
     * Called for both added and changed children, so an edited message is reported again under the
     * same key.
     */
    void processMessageData(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null) return;
        final ChatMessageModel messageModel = dataSnapshot.getValue(ChatMessageModel.class);
        if (callback != null)
            callback.onReceivedNewMessage(messageModel.mapModel(dataSnapshot.getKey(), userId));
    }
}
