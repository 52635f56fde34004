// Stand-in for the Firebase Realtime Database client's transactions, for running the app here.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true, data.node);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    private Transaction() {
    }
}
