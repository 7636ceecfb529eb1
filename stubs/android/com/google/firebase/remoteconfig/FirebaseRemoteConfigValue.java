// Stand-in for Firebase Remote Config (pre-20 API): the static value of a key that has neither a
// remote nor a default value.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    FirebaseRemoteConfigValue() {
    }

    public int getSource() {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
    }

    public String asString() {
        return "";
    }

    public long asLong() {
        return 0L;
    }

    public boolean asBoolean() {
        return false;
    }
}
