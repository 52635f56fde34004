// Stand-in for FirebaseUI Auth's sign-in response, for running the app here.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_EMAIL = "com.firebase.ui.auth.email";

    /** Null unless the intent is AuthUIActivity's successful result. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || data.getStringExtra(EXTRA_EMAIL) == null ? null : new IdpResponse();
    }
}
