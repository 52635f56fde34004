/*
 * Holds one user ID string, with a getter and setter.
 */
package com.pellenex.writingprompts;

public class Upvotes {

    String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
