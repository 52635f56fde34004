// Stand-in for the Firebase Realtime Database client's exception, for running the app here.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
