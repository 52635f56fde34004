// Stand-in for the Firebase Realtime Database client's server values, for running the app here.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Placeholder that the in-memory server replaces with the time of the write, in millis. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
