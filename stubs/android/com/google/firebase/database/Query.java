// Stand-in for Firebase Realtime Database (a small in-memory replacement): a location, optionally
// narrowed by orderByChild + equalTo to the children whose named child equals the value. Children
// stay in key order.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderByChild;
    private final Object equalTo;

    Query(FirebaseDatabase db, String path, String orderByChild, Object equalTo) {
        this.db = db;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, equalTo);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderByChild, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Delivers the current value now (posted to the main looper) and again on every change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    /**
     * Delivers onChildAdded for every present child now (posted), then each later change.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, listener);
    }

    String spec() {
        return path + "|" + orderByChild + "|" + equalTo;
    }

    /**
     * The part of the stored value this query sees.
     */
    Object view(Object node) {
        if (equalTo == null || node == null) return node;
        if (!(node instanceof Map)) return null;
        TreeMap<String, Object> matches = ValueMapper.newNode();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            if (equalTo.equals(FirebaseDatabase.find(entry.getValue(), orderByChild))) {
                matches.put((String) entry.getKey(), entry.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
