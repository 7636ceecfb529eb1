// Stand-in for Firebase Realtime Database (a small in-memory replacement): TIMESTAMP is a placeholder
// that ValueMapper replaces with System.currentTimeMillis() when it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
