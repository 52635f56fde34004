// Stand-in for Firebase Authentication's profile change request, for running the app here.
package com.google.firebase.auth;

import android.net.Uri;

/** Only the fields given to the builder are changed. */
public class UserProfileChangeRequest {
    String displayName;
    Uri photoUri;
    boolean nameSet;
    boolean photoSet;

    public static class Builder {
        private final UserProfileChangeRequest request = new UserProfileChangeRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            request.nameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            request.photoUri = photoUri;
            request.photoSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return request;
        }
    }
}
