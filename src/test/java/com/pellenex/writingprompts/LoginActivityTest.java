/*
 * Robolectric tests of the sign-in screen, each starting signed out with an empty database. The
 * tests sign in through the Google or Facebook screens and hand each screen's result back to the
 * login activity. They then check the record stored under Online_WP/Users, the signed-in user, the
 * toast shown and which activity starts next.
 */
package com.pellenex.writingprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Without this, a user signed in or written by one test would make the next test's user a
        // returning one.
        AppDriver.reset();
    }

    @Test
    public void googleSignInOfNewUserStoresRecordAndOpensMain() throws Exception {
        Activity login = AppDriver.startLauncher();
        // With an empty name, the stored user name is expected to be the part of the e-mail before
        // the @.
        Activity main = AppDriver.signInWithGoogle(login, "newcomer@example.com", "", null);

        assertTrue(main instanceof MainActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) AppDriver.read("Online_WP/Users/" + uid);
        assertEquals("newcomer", user.get("userName"));
        assertEquals("newcomer@example.com", user.get("userEmail"));
        // The new user is expected in UserService's cached signed-in user too, not only in the
        // database.
        assertEquals("newcomer", com.pellenex.writingprompts.user.UserService.getInstance().getLoggedInUser().getUserName());
    }


    @Test
    public void returningUserIsWelcomedBackAndKeepsRecord() throws Exception {
        AppDriver.signInWithGoogle(AppDriver.startLauncher(), "bo@example.com", "Bo", null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Changes the stored name so the second sign-in shows whether the record gets overwritten.
        FirebaseDatabase.getInstance().getReference().child("Online_WP/Users/" + uid + "/userName")
                .setValue("Bo the Bold");
        FirebaseAuth.getInstance().signOut();
        // Runs the queued write and the sign-out before the app is launched again.
        AppDriver.idle();

        Activity main = AppDriver.signInWithGoogle(AppDriver.startLauncher(), "bo@example.com", "Bo", null);

        assertTrue(main instanceof MainActivity);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The record keeps the changed name, so a returning user's record is not rewritten from
        // the sign-in name.
        assertEquals("Bo the Bold", AppDriver.read("Online_WP/Users/" + uid + "/userName"));
        // The greeting uses the name given on the sign-in screen, Bo, not the stored one.
        assertEquals("Welcome back, Bo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingTheAppSignedInGoesToMainAndClosesLogin() throws Exception {
        AppDriver.signInWithGoogle(AppDriver.startLauncher(), "dee@example.com", "Dee", null);
        // Launching again while still signed in must reach MainActivity without the sign-in
        // button.
        Activity login = AppDriver.startLauncher();

        assertTrue(AppDriver.next() instanceof MainActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookSignInReachesMainThroughCredential() throws Exception {
        Activity login = AppDriver.startLauncher();
        login.findViewById(R.id.fb_login_button).performClick();
        // The Facebook button starts its screen for a result from the login activity. So the
        // request is read from that activity's shadow, not the application's.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity facebook = AppDriver.start(request);
        View root = facebook.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("email")).setText("cy@example.com");
        root.findViewWithTag("ok").performClick();
        // Hands the Facebook screen's result code and intent to the login activity, as the system
        // would on return.
        shadowOf(login).receiveResult(request, shadowOf(facebook).getResultCode(),
                shadowOf(facebook).getResultIntent());
        AppDriver.idle();

        assertTrue(AppDriver.next() instanceof MainActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("cy@example.com", AppDriver.read("Online_WP/Users/" + uid + "/userEmail"));
    }

    @Test
    public void cancelledSignInStaysOnLoginSignedOut() throws Exception {
        Activity login = AppDriver.startLauncher();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        Activity signIn = AppDriver.start(request);
        // Cancel on the Google sign-in screen ends it with RESULT_CANCELED, as the first assertion
        // checks.
        signIn.getWindow().getDecorView().findViewWithTag("cancel").performClick();
        shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        AppDriver.idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The login activity asked for no activity, so next returns null.
        assertNull(AppDriver.next());
        assertFalse(login.isFinishing());
    }
}
