/*
 * Signs the user in with either Google, through the FirebaseUI sign-in screen, or Facebook, whose
 * access token is exchanged for a Firebase credential. Both routes end in processResult. There, a
 * single read of Users/<uid> decides whether to greet a returning user or store details for a new
 * one. Either way it then opens MainActivity and finishes this screen. A user who is already
 * signed in when the activity is created is sent to MainActivity at once.
 */
package com.pellenex.writingprompts;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pellenex.writingprompts.user.UserService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends AppCompatActivity {




    /**
     * Marks the FirebaseUI result in onActivityResult; results with any other request code are
     * passed on to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 123;
    private UserService mUserService;
    private FirebaseAuth mAuth;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView policy_textview = findViewById(R.id.policy_tv);
        // Makes links inside the policy text clickable.
        policy_textview.setMovementMethod(LinkMovementMethod.getInstance());


        //lets initialize the login flow
        mAuth = FirebaseAuth.getInstance();

        SignInButton google_login = findViewById(R.id.sign_in_button);
        google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only Google is offered as a provider on the FirebaseUI screen; Facebook uses its
                // own button below.
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.GoogleBuilder().build());


                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build(),
                        RC_SIGN_IN);
            }
        });

        mUserService = UserService.getInstance();


        //for going directly to main activity after login
        if (mUserService.getCurrentUser() != null) {
            startMainActivityAfterLogin();
            finish();
        }

        // Must be created before any activity result arrives, because onActivityResult forwards
        // non-FirebaseUI results to it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.fb_login_button);
        // Asks Facebook for the email permission, so that processResult can fall back to the email
        // when there is no display name.
        loginButton.setPermissions("email");


        // Callback registration
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Facebook sign in success, so now we need to authenticate with Firebase
                Log.d("facebook ", "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());

            }

            @Override
            public void onCancel() {
                // App cancels login flow
                Log.d("facebook ", "facebook:onCancel");
                Toast.makeText(LoginActivity.this, "Canceled By Server. Please try again!",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("facebook ", "facebook:onError", e);
                Toast.makeText(LoginActivity.this, "Some error occurred.",
                        Toast.LENGTH_SHORT).show();

            }
        });

    }

    //on finishing up login flow
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            IdpResponse.fromResultIntent(data);
            // Only a successful result continues; a cancelled or failed FirebaseUI result leaves
            // the user on this screen without a message.
            if (resultCode == RESULT_OK) {

                //check the result and what to do next
                processResult();
            }
        } else {
            // Lets the Facebook SDK finish its login flow and call the callback registered in
            // onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

        }

    }

    //welcome back an existing user or store a new one, then go to the main feed
    private void processResult() {
        // Called only after a successful sign-in, so the current user is expected to be non-null
        // here.
        final FirebaseUser user = mUserService.getCurrentUser();

        mUserService.getCurrentUserID();
        Log.i("", "" + user.getDisplayName());
        final DatabaseReference dbUser = (mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users"))
                .child(mUserService.getCurrentUserID());
        // A single-value read gives one callback and leaves no listener attached on the user's
        // record.
        dbUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                //check if snapshot exists, this means we have a database already
                if (snapshot.exists()) {
                    if (user.getDisplayName() != null) {
                        Toast.makeText(getApplicationContext(), "Welcome back, "
                                + user.getDisplayName() + "!", Toast.LENGTH_SHORT).show();
                        Log.i("upro ", " dname " + user.getDisplayName());
                    } else {
                        // Without a display name, the greeting uses the part of the email before
                        // the first "@".
                        Toast.makeText(getApplicationContext(), "Welcome back, "
                                + user.getEmail().split("@")[0] + "!", Toast.LENGTH_SHORT).show();
                    }

                    //with existing database we don't make any user thing
                    //Go to the main Feed.
                    startMainActivityAfterLogin();
                } else {
                    //need to make a new table
                    mUserService.putUserDetailsInFirebaseDB(user);
                    // A new user's details are written and MainActivity is opened right away in
                    // the same step.
                    startMainActivityAfterLogin();

                }
                //for both the cases we need to get out of this activity
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the activity stays open and nothing is finished, so the user
                // can try again.
                Toast.makeText(getApplicationContext(), "Something went wrong. Please Sign-In again!",
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    private void startMainActivityAfterLogin() {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task come forward with the activities
        // above it removed, rather than stacking a new copy on top.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("EXIT", true);
        startActivity(mainIntent);
    }


    interface LoginListener {
        void updateUIAfterLogin();
    }


    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("facebook ", "handleFacebookAccessToken:" + token);

        // Exchanges the Facebook access token for a Firebase credential, so that both login routes
        // end up with a Firebase user.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, process the signed-in user
                            Log.d("facebook", "signInWithCredential:success");
                            mAuth.getCurrentUser();
                            processResult();

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("facebook ", "signInWithCredential:failure", task.getException());
                            // The failure toast appends the exception text to the message.
                            Toast.makeText(LoginActivity.this, "Authentication failed." + task.getException(),
                                    Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }
}
