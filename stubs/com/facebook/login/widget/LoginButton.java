// Stand-in for the Facebook SDK's login button, for running the app here: a click opens
// FacebookLoginActivity for a result, which the registered CallbackManager handles.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.FacebookLoginActivity;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context c = getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                Activity activity = (Activity) c;
                // A click always opens the local FacebookLoginActivity, unlike the SDK's button,
                // which hands sign-in to LoginManager.
                activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class)
                        .putExtra(FacebookLoginActivity.EXTRA_PERMISSIONS, permissions),
                        FacebookLoginActivity.REQUEST_CODE);
            }
        });
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
