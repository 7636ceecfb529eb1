// Stand-in for Firebase Realtime Database (a small in-memory replacement): the value a transaction
// handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /**
     * Plain copy of the stored value: a HashMap for a node with children, else a String, Boolean,
     * Long, Double or null.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
