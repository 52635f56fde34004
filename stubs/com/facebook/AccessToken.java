// Stand-in for the Facebook SDK's access token, for running the app here.
package com.facebook;

/** The stand-in's tokens name the account: "fb-token:" followed by its e-mail address. */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
