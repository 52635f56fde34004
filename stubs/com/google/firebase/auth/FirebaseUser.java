// Stand-in for Firebase Authentication's signed-in user, for running the app here.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                if (request.nameSet) {
                    displayName = request.displayName;
                }
                if (request.photoSet) {
                    photoUrl = request.photoUri;
                }
                return null;
            }
        });
    }
}
