package com.pellenex.writingprompts;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start of the app (README): the launcher activity, the Google sign-in as the e-mail
 * given in -Demail=..., and the screens that follow, each drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", "reader@example.com");
        Activity login = AppDriver.startLauncher();
        AppDriver.screenshot(login, "1-" + login.getClass().getSimpleName());
        Activity next = AppDriver.signInWithGoogle(login, email, System.getProperty("name", ""), "2");
        int shot = 3;
        while (next != null) {
            AppDriver.screenshot(next, shot++ + "-" + next.getClass().getSimpleName());
            System.out.println("Reached " + next.getClass().getName());
            next = AppDriver.next();
        }
    }
}
