// Stand-in for the Facebook SDK's callback manager, for running the app here: it turns
// FacebookLoginActivity's result into calls of the callback the LoginButton registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.FacebookLoginActivity;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginButton.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns false for results that aren't the Facebook sign-in's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookLoginActivity.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (token == null) {
            loginCallback.onError(new FacebookException("The sign-in screen returned no token"));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        }
        return true;
    }
}
