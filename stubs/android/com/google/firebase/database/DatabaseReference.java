// Stand-in for Firebase Realtime Database (a small in-memory replacement): a location in the tree of
// one FirebaseDatabase. Writes apply at once; the events they cause are posted to the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    /**
     * The last path segment, or null at the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /**
     * A child with a new unique key that sorts after the keys pushed before it. Nothing is written.
     */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        db.write(path, ValueMapper.toStored(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Keys may be paths of several segments; all writes land before any event is raised.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        db.update(path, update);
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.runTransaction(this, handler);
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
