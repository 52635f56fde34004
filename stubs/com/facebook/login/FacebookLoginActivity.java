// Stand-in for the Facebook login screen, for running the app here: it asks for an e-mail address
// and returns an access token naming that account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/** OK gives RESULT_OK with the token; Cancel or Back gives RESULT_CANCELED. */
public class FacebookLoginActivity extends Activity {
    private static final String TITLE = "Log in with Facebook";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setTitle(TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        title.setText(TITLE + (permissions == null || permissions.length == 0
                ? "" : "\nThe app asks for: " + Arrays.toString(permissions)));
        title.setTextSize(22);
        layout.addView(title);
        email = new EditText(this);
        email.setTag("email");
        email.setHint("E-mail address");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText("Log in");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = email.getText().toString().trim();
                if (address.isEmpty()) {
                    email.setError("Enter an e-mail address");
                    return;
                }
                // The token is built from the typed address alone, with no password or server
                // call, unlike the Facebook SDK, where the access token comes from Facebook after
                // the user authenticates.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "fb-token:" + address));
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
