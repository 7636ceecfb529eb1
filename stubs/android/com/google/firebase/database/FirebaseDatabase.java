// Stand-in for Firebase Realtime Database (a small in-memory replacement): one tree of values per
// FirebaseApp, kept in memory only. Listener callbacks and transaction results are posted to the
// main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Unlike the real client, nothing is sent to a server or kept after the process ends: each write
 * rebuilds only the changed path as new maps inside synchronized methods, then dispatch re-reads
 * the view of every registered query and posts callbacks only to those whose view differs from the
 * last one they were given.
 */
public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> instances = new IdentityHashMap<>();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastRandomChars = new int[12];
    private static long lastPushTime;

    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase db = instances.get(app);
        if (db == null) {
            db = new FirebaseDatabase();
            instances.put(app, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : child.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return sb.toString();
    }

    /**
     * The value at path below node, or null.
     */
    static Object find(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /**
     * 8 characters of time, then 12 random ones that count up within the same millisecond.
     */
    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandomChars[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) lastRandomChars[i--] = 0;
            if (i >= 0) lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        return new String(key);
    }

    synchronized Object read(String path) {
        return find(root, path);
    }

    synchronized void write(String path, Object stored) {
        root = replace(root, path.isEmpty() ? new String[0] : path.split("/"), 0, stored);
        dispatch();
    }

    synchronized void update(String path, Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            String target = join(path, entry.getKey());
            root = replace(root, target.isEmpty() ? new String[0] : target.split("/"), 0,
                    ValueMapper.toStored(entry.getValue()));
        }
        dispatch();
    }

    /**
     * Copies the nodes along the path, so snapshots already handed out never change.
     */
    private static Object replace(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) return value;
        TreeMap<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            //noinspection unchecked
            copy.putAll((Map<String, Object>) node);
        }
        Object child = replace(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    void runTransaction(DatabaseReference ref, final Transaction.Handler handler) {
        // Unlike the real client, which runs doTransaction on a background thread and may run it
        // again when the value changes under it, this calls it exactly once on the caller's thread
        // and commits whatever it returns.
        Transaction.Result result = handler.doTransaction(new MutableData(ValueMapper.toPlain(read(ref.path))));
        if (result.success) {
            write(ref.path, ValueMapper.toStored(result.data.getValue()));
        }
        final boolean committed = result.success;
        final DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
        post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    synchronized void addListener(Query query, Object listener, boolean once) {
        Registration registration = new Registration(query, listener);
        Object view = query.view(read(query.path));
        // Nothing in this stub ever calls onCancelled, whereas the real client calls it when a
        // listener is refused, for example by security rules.
        if (listener instanceof ValueEventListener) {
            registration.valueChanged(view);
        } else {
            registration.childrenChanged(null, view);
        }
        registration.last = view;
        if (!once) registrations.add(registration);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.spec().equals(query.spec())) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    private void dispatch() {
        for (Registration registration : registrations) {
            Object view = registration.query.view(read(registration.query.path));
            if (Objects.equals(view, registration.last)) continue;
            if (registration.listener instanceof ValueEventListener) {
                registration.valueChanged(view);
            } else {
                registration.childrenChanged(registration.last, view);
            }
            registration.last = view;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Registration {
        final Query query;
        final Object listener;
        boolean active = true;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void valueChanged(Object view) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), view);
            post(new Runnable() {
                @Override
                public void run() {
                    if (active) ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        /**
         * Removed children first, then added and changed ones in key order.
         */
        void childrenChanged(Object before, Object after) {
            final ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<String, Object>();
            Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new TreeMap<String, Object>();
            DatabaseReference ref = query.getRef();
            for (Map.Entry<?, ?> entry : old.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (active) childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : now.entrySet()) {
                final String key = (String) entry.getKey();
                final String previousKey = previous;
                previous = key;
                final boolean added = !old.containsKey(key);
                if (!added && Objects.equals(old.get(key), entry.getValue())) continue;
                final DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!active) return;
                        if (added) {
                            childListener.onChildAdded(snapshot, previousKey);
                        } else {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                    }
                });
            }
        }
    }
}
