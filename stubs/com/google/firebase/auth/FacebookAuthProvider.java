// Stand-in for Firebase Authentication's Facebook provider, for running the app here.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    /** The Facebook stand-in's access tokens are this prefix followed by the e-mail address. */
    static final String TOKEN_PREFIX = "fb-token:";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
