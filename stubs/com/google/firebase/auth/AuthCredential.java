// Stand-in for Firebase Authentication's credential, for running the app here.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
