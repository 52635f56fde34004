/*
 * Robolectric tests of the signed-in main screen. They check that each bottom-navigation tab puts
 * its own fragment in the container, that overflow menu items start their screens or toggle night
 * mode, and that a shared short link opens the prompt it wraps. Every test starts from
 * AppDriver.reset and signs in through AppDriver.signIn, which hands back the MainActivity.
 * started() takes one intent off the application's queue of started activities, so reads must
 * follow the same order as the clicks.
 */
package com.pellenex.writingprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.pellenex.writingprompts.admin.TwoAdminActivityChooser;
import com.pellenex.writingprompts.follow.FollowFragment;
import com.pellenex.writingprompts.notification.NotifFragment;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.MasterStoryFragment;
import com.pellenex.writingprompts.surprise.SurpriseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /**
     * Selects the tab, then reads whatever fragment fills fragment_container. The idle call sits
     * before the lookup so the fragment change that the selection starts has a chance to finish
     * first; otherwise the lookup may still find the previous tab.
     */
    private static Fragment shownTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent started() {
        // Each call removes one intent from Robolectric's record of started activities and returns
        // null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsShowTheirFragmentsAndMenuStartsItsScreens() throws Exception {
        MainActivity main = AppDriver.signIn("main@example.com", "Main");

        // Before any tab is chosen, the container already holds the prompts feed.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof MasterPromptsFeedFragment);
        assertTrue(shownTab(main, R.id.nav_stories) instanceof MasterStoryFragment);
        assertTrue(shownTab(main, R.id.nav_following) instanceof FollowFragment);
        assertTrue(shownTab(main, R.id.nav_notifications) instanceof NotifFragment);
        assertTrue(shownTab(main, R.id.nav_profile) instanceof ProfileNewFragment);
        // Ending back on the prompts tab checks that switching works in both directions, not only
        // away from the first tab.
        assertTrue(shownTab(main, R.id.nav_prompts) instanceof MasterPromptsFeedFragment);
        assertEquals("Main", com.pellenex.writingprompts.user.UserService.getInstance()
                .getLoggedInUser().getUserName());

        shadowOf(main).clickMenuItem(R.id.my_profile);
        Intent profile = started();
        assertEquals(PromptsBySpecificUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(AppDriver.uid(), profile.getStringExtra("userID"));
        // The default passed here is true, so the assertion only holds if the intent really
        // carries false.
        assertFalse(profile.getBooleanExtra("isOtherProfile", true));

        shadowOf(main).clickMenuItem(R.id.surprise);
        assertEquals(SurpriseActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.admin);
        assertEquals(TwoAdminActivityChooser.class.getName(), started().getComponent().getClassName());

        // Night mode is toggled twice, and each toggle flips the static flag and the app-wide
        // default mode together. Because the flag is static, its value outlives this test.
        shadowOf(main).clickMenuItem(R.id.night_mode);
        assertTrue(MainActivity.isNightModeOn);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(main).clickMenuItem(R.id.night_mode);
        assertFalse(MainActivity.isNightModeOn);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void sharedShortLinkOpensThePromptItHolds() throws Exception {
        AppDriver.signIn("main@example.com", "Main");
        // The prompt address is nested as the "link" query parameter of the short link. The
        // assertions show that its last path segment, "p1", becomes the "id" extra of
        // SinglePromptActivity.
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storyshare.example/link/"
                + "?link=https://www.storyshare.example/prompts/p1"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        Intent single = started();
        assertEquals(SinglePromptActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("p1", single.getStringExtra("id"));
    }
}
