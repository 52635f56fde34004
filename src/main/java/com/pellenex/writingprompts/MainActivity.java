/*
 * Shows the signed-in user's home screen: a bottom bar swaps one fragment at a time into
 * fragment_container, and an options menu starts the other screens or flips night mode. onCreate
 * first asks UserService to load the current user's record, and the result reaches UserService and
 * the application object later, so the tabs must cope with it being absent at first. The launching
 * intent's data, if any, is read as a shared link and opens the matching prompt or story on top of
 * this screen.
 */
package com.pellenex.writingprompts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.pellenex.writingprompts.admin.TwoAdminActivityChooser;
import com.pellenex.writingprompts.follow.FollowFragment;
import com.pellenex.writingprompts.notification.NotifFragment;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.MasterStoryFragment;
import com.pellenex.writingprompts.story.ShowStorySnippetActivity;
import com.pellenex.writingprompts.surprise.SurpriseActivity;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseError;

/**
 * The main screen, reached after sign-in: a tab each for the prompt feed, the story feed, the
 * following feed, notifications and the profile, and a menu for the screens nothing else opens.
 * It loads the signed-in user's details for the screens that read them, and opens a shared
 * prompt or story link.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean isMainActivity;
    /**
     * Shared across the process and false at start, so the first night_mode press picks
     * MODE_NIGHT_YES and the next one MODE_NIGHT_NO.
     */
    public static boolean isNightModeOn;

    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        userService = UserService.getInstance();
        // The load is asynchronous, so getLoggedInUser may return null until this listener runs,
        // and the profile tab allows for that. A failed read only shows a toast and leaves both
        // stores as they were.
        userService.setCurrentUserDetails(userService.getCurrentUserID(),
                new UserService.FirebaseResultListener<User>() {
                    @Override
                    public void onFirebaseResultReceived(User user) {
                        userService.setLoggedInUser(user);
                        ((WritingPrompts) getApplication()).setUserGotFromFirebase(user);
                    }

                    @Override
                    public void onFirebaseErrorReceived(DatabaseError error) {
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // After recreation the fragment manager restores the fragment that was showing, so the
        // first tab is put in only on a fresh start.
        if (savedInstanceState == null) {
            showTab(R.id.nav_prompts);
        }
        openSharedLink(getIntent().getData());
    }

    /**
     * Each call builds a new fragment and replaces the container's content without adding to the
     * back stack, so Back leaves the activity instead of stepping through tabs. Any ID not matched
     * below, nav_prompts included, gives the prompt feed.
     */
    private void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.nav_stories) {
            fragment = MasterStoryFragment.newInstance();
        } else if (itemId == R.id.nav_following) {
            fragment = FollowFragment.newInstance();
        } else if (itemId == R.id.nav_notifications) {
            fragment = NotifFragment.newInstance();
        } else if (itemId == R.id.nav_profile) {
            User user = userService.getLoggedInUser();
            // The bookmark values are prompt IDs, so those become the array; it is null when the
            // user has not loaded yet or has no bookmarks.
            fragment = ProfileNewFragment.newInstance(user == null || user.getBookmarks() == null
                    ? null : user.getBookmarks().values().toArray(new String[0]));
        } else {
            fragment = MasterPromptsFeedFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Links as ShareHandler builds them: .../prompts/<promptID> or .../stories/<storyID>, bare or
     * held in the "link" parameter of the short link that ShareHandler's text carries.
     */
    private void openSharedLink(Uri link) {
        if (link != null && link.getQueryParameter("link") != null) {
            link = Uri.parse(link.getQueryParameter("link"));
        }
        // One segment or fewer names no ID. For longer paths the first segment picks the screen
        // and the last is the ID, and any other first segment opens nothing.
        if (link == null || link.getPathSegments().size() < 2) {
            return;
        }
        String id = link.getLastPathSegment();
        if ("prompts".equals(link.getPathSegments().get(0))) {
            startActivity(new Intent(this, SinglePromptActivity.class).putExtra("id", id));
        } else if ("stories".equals(link.getPathSegments().get(0))) {
            startActivity(new Intent(this, ShowStorySnippetActivity.class).putExtra("storyID", id));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_profile) {
            // The user's own profile uses the same screen as other users' profiles, told apart by
            // isOtherProfile.
            startActivity(new Intent(this, PromptsBySpecificUserActivity.class)
                    .putExtra("userID", userService.getCurrentUserID())
                    .putExtra("isOtherProfile", false));
        } else if (id == R.id.surprise) {
            startActivity(new Intent(this, SurpriseActivity.class));
        } else if (id == R.id.saved_prompts) {
            startActivity(new Intent(this, SavedPromptsActivity.class));
        } else if (id == R.id.night_mode) {
            isNightModeOn = !isNightModeOn;
            AppCompatDelegate.setDefaultNightMode(isNightModeOn
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        } else if (id == R.id.admin) {
            startActivity(new Intent(this, TwoAdminActivityChooser.class));
        } else {
            // Items not handled here go to the superclass; true is returned for the items handled
            // above.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
