package com.pellenex.writingprompts;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
The application: holds the signed-in user's record as last read from the database, and tells
whether the device is online.
 */
public class WritingPrompts extends Application {
    private User userGotFromFirebase;
    private boolean newData;

    public User getUserGotFromFirebase() {
        return userGotFromFirebase;
    }

    public void setUserGotFromFirebase(User userGotFromFirebase) {
        this.userGotFromFirebase = userGotFromFirebase;
    }

    /**
     * Marks that a prompt was saved on the device since the saved list was last shown.
     */
    public void setNewData(boolean newData) {
        this.newData = newData;
    }

    public boolean isNewData() {
        return newData;
    }

    /**
     * True when the active network is connected, read at each call.
     */
    public boolean isHasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
