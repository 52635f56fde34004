/*
 * Drives the app under Robolectric through people-related screens: a profile's followers list,
 * renaming the signed-in user through the edit-name dialog, the following feed tab, and the
 * profile tab. Each test starts from AppDriver.reset() with night mode off and seeds database
 * paths under Online_WP with AppDriver.put. It then clicks through activities and fragments and
 * checks views, toasts and stored values. The row, text and picture helpers are borrowed from
 * ProfileTest, and the local tab helper switches the bottom navigation and hands back the fragment
 * now shown.
 */
package com.pellenex.writingprompts.people;

import static com.pellenex.writingprompts.people.ProfileTest.picture;
import static com.pellenex.writingprompts.people.ProfileTest.rows;
import static com.pellenex.writingprompts.people.ProfileTest.text;
import static com.pellenex.writingprompts.people.ProfileTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.AppDriver;
import com.pellenex.writingprompts.MainActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.profile.ListOfProfilesActivity;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.settings.SaveUserNameDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Followers lists, changing one's name, the following feed, the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() {
        // Night mode is a static flag on MainActivity rather than per-activity state, so it is set
        // back here; otherwise a value left by an earlier test would carry into this one.
        AppDriver.reset();
        MainActivity.isNightModeOn = false;
    }

    /**
     * Selects a bottom navigation item and idles so the fragment swap and the loads it starts can
     * run. It then returns the view of whatever fragment now sits in fragment_container, so a
     * fragment must be present there.
     */
    private static View tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        AppDriver.idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown.getView();
    }

    @Test
    public void followersListOpensEachRowsProfileAndAnEmptyListToasts() throws Exception {
        // Passing "f2" gives Bea two followers, f1 and f2, and both get user records so each list
        // row can show a name.
        ProfileTest.putBea("f2");
        AppDriver.putUser("f1", "Fay", "fay@example.com", 0);
        AppDriver.putUser("f2", "Gus", "gus@example.com", 0);
        PromptsBySpecificUserActivity bea = ProfileTest.openBea("ann@example.com");

        // The followers label opens a ListOfProfilesActivity; the loop below relies on its rows
        // coming in the order f1, f2.
        bea.findViewById(R.id.followers_text).performClick();
        ListOfProfilesActivity followers = AppDriver.next();
        assertEquals("Followers", followers.getTitle());
        RecyclerView list = followers.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Fay", "Gus"), texts(list, R.id.notif_message));
        PromptsBySpecificUserActivity profile = null;
        // Row 0 must open f1 (Fay) and row 1 f2 (Gus), since the expected id is built as "f" +
        // (row + 1); when the loop ends, profile holds Gus's screen.
        for (int row = 0; row < 2; row++) {
            rows(list).get(row).findViewById(R.id.notif_message).performClick();
            profile = AppDriver.next();
            assertEquals("f" + (row + 1), profile.getIntent().getStringExtra("userID"));
            assertEquals(row == 0 ? "Fay" : "Gus", text(profile, R.id.userName));
        }

        // Gus follows nobody: his following list is not opened.
        PromptsBySpecificUserActivity gus = profile;
        // Gus has no following entries, so the click only toasts, and the null from
        // getNextStartedActivity proves no list activity was started.
        gus.findViewById(R.id.following_text).performClick();
        assertEquals("No Following yet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gus).getNextStartedActivity());
    }

    @Test
    public void nameChangeRefusesShortNamesAndRenamesEverywhere() throws Exception {
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        // One prompt, one story and one comment each carry the userName "Ann" and are linked from
        // the user's own record (userPrompts, stories, comments), so the rename has copies to find
        // and rewrite.
        AppDriver.put("Online_WP/Prompts/p4", AppDriver.prompt("p4", me, "Ann", "Ann's prompt", 4000));
        AppDriver.put("Online_WP/Users/" + me + "/userPrompts/k4", "p4");
        Map<String, Object> story = new HashMap<>();
        story.put("stID", "s4");
        story.put("userName", "Ann");
        AppDriver.put("Online_WP/Stories/s4", story);
        AppDriver.put("Online_WP/Users/" + me + "/stories/p4", story);
        AppDriver.put("Online_WP/Comments/c4/userName", "Ann");
        AppDriver.put("Online_WP/Users/" + me + "/comments/c4", "c4");
        shadowOf(main).clickMenuItem(R.id.my_profile);
        PromptsBySpecificUserActivity profile = AppDriver.next();

        // Idling lets the dialog's fragment transaction commit; without it the lookup by tag would
        // find nothing.
        shadowOf(profile).clickMenuItem(R.id.edit_username);
        AppDriver.idle();
        SaveUserNameDialog dialog = (SaveUserNameDialog) profile.getSupportFragmentManager()
                .findFragmentByTag("save_username_dialog");
        EditText name = dialog.getDialog().findViewById(R.id.username_et);
        // The dialog opens pre-filled with the current name.
        assertEquals("Ann", name.getText().toString());
        // "Bo" has only two letters and is refused: the toast shows, the dialog stays open and the
        // stored name is still "Ann".
        name.setText("Bo");
        dialog.getDialog().findViewById(R.id.save_username).performClick();
        AppDriver.idle();
        assertEquals("Please enter a name more of at least 4 letters.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Ann", AppDriver.read("Online_WP/Users/" + me + "/userName"));

        // "Anna Bell" is long enough, so saving must update the auth display name, the userName at
        // each seeded path and the profile header.
        name.setText("Anna Bell");
        dialog.getDialog().findViewById(R.id.save_username).performClick();
        AppDriver.idle();
        assertEquals("Anna Bell", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // Each path is passed as the assertion message, so a failure names the copy that kept the
        // old name.
        for (String path : new String[]{"Users/" + me, "Prompts/p4", "Stories/s4", "Comments/c4"}) {
            assertEquals(path, "Anna Bell", AppDriver.read("Online_WP/" + path + "/userName"));
        }
        assertEquals("Anna Bell", text(profile, R.id.userName));
    }

    @Test
    public void followingFeedListsFeedPromptsNewestFirstOrShowsItsCard() throws Exception {
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        // A new user has no FollowFeed entries, so the following tab shows its empty card.
        assertEquals(View.VISIBLE, tab(main, R.id.nav_following).findViewById(R.id.no_prompt_cardView).getVisibility());

        // Entries are stored oldest, newest, middle (3, 1 and 2 hours old), so the expected order
        // can only come from the stored time, not from insertion order or key order.
        String[] ids = {"pOld", "pNew", "pMid"};
        long[] hoursAgo = {3, 1, 2};
        for (int i = 0; i < ids.length; i++) {
            // Hours become milliseconds: for example 3 hours is 3 × 3,600,000 = 10,800,000 ms.
            // Each feed entry copies its prompt's time.
            Map<String, Object> prompt = AppDriver.prompt(ids[i], "u2", "Bea", ids[i] + " text", hoursAgo[i] * 3_600_000);
            AppDriver.put("Online_WP/Prompts/" + ids[i], prompt);
            Map<String, Object> entry = new HashMap<>();
            entry.put("promptID", ids[i]);
            entry.put("time", prompt.get("time"));
            AppDriver.put("Online_WP/FollowFeed/" + me + "/feedPrompts/e" + i, entry);
        }
        // pOther exists in Prompts but has no feed entry, so it must not appear in the list.
        AppDriver.put("Online_WP/Prompts/pOther", AppDriver.prompt("pOther", "u3", "Cy", "not followed", 1000));
        // Leaving the tab and coming back rebuilds the following fragment, which then loads the
        // entries seeded after it was first shown.
        tab(main, R.id.nav_prompts);
        View feed = tab(main, R.id.nav_following);
        assertEquals(View.GONE, feed.findViewById(R.id.no_prompt_cardView).getVisibility());
        assertEquals(Arrays.asList("pNew text", "pMid text", "pOld text"),
                texts(feed.findViewById(R.id.promptsfeed_recycler_view), R.id.prompt));
    }

    @Test
    public void profileTabShowsTheSignedInUsersNameAndPicture() throws Exception {
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        AppDriver.put("Online_WP/Users/" + AppDriver.uid() + "/userImageURL", "http://img.example/ann.png");
        View profile = tab(main, R.id.nav_profile);
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        assertEquals("http://img.example/ann.png", picture(profile.findViewById(R.id.userImage)));
    }

    @Test
    public void profileTabLeftAtOnceOrOfAReaderWithNoRecordKeepsTheAppRunning() throws Exception {
        // Each tab switch is committed at once with executePendingTransactions and nothing is
        // idled between them. The profile fragment is therefore replaced before its read of the
        // user record can return, and the test passes as long as that late result does not crash
        // the app.
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        // The profile tab is left before its read of Ann's record returns.
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_profile);
        main.getSupportFragmentManager().executePendingTransactions();
        navigation.setSelectedItemId(R.id.nav_following);
        main.getSupportFragmentManager().executePendingTransactions();
        AppDriver.idle();

        // Ann's record is gone: the header keeps its default name.
        AppDriver.put("Online_WP/Users/" + AppDriver.uid(), null);
        AppDriver.startLauncher();
        View profile = tab(AppDriver.next(), R.id.nav_profile);
        // With no record to read, the header's name view keeps its empty default.
        assertEquals("", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
    }
}
