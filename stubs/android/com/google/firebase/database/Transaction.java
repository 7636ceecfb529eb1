// Stand-in for Firebase Realtime Database (a small in-memory replacement): doTransaction runs once, on
// the calling thread, against the stored value; onComplete is posted to the main looper.
package com.google.firebase.database;

public class Transaction {

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }
}
