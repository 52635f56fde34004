// Stand-in for FirebaseUI Auth's Google sign-in screen, for running the app here: it asks for an
// e-mail address and a display name and signs that account into the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/** OK gives RESULT_OK after signing in; Cancel or Back gives RESULT_CANCELED. */
public class AuthUIActivity extends Activity {
    private static final String TITLE = "Sign in with Google";
    private EditText email;
    private EditText name;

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
        title.setText(TITLE);
        title.setTextSize(22);
        layout.addView(title);
        email = new EditText(this);
        email.setTag("email");
        email.setHint("E-mail address");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        name = new EditText(this);
        name.setTag("name");
        name.setHint("Display name (optional)");
        layout.addView(name);
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText("Sign in");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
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

    private void signIn() {
        String address = email.getText().toString().trim();
        if (address.isEmpty()) {
            email.setError("Enter an e-mail address");
            return;
        }
        String displayName = name.getText().toString().trim();
        FirebaseAuth.getInstance().signInAs(address, displayName.isEmpty() ? null : displayName);
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_EMAIL, address));
        finish();
    }
}
