// Stand-in for Firebase Realtime Database (a small in-memory replacement): the in-memory tree never
// fails, so no error is ever made; the class exists for the listener signatures.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
