/*
 * Tests a user's profile screen: the header (name, picture, follower and following counts), the
 * tab pages and their lists, bookmarking from those lists, paging through likes, and following or
 * unfollowing. It also holds static helpers shared with PeopleTest. rows binds each adapter item
 * into a fresh holder; texts and text read TextViews; picture reads what Glide was given; marked
 * checks a bookmark icon; tab and titles walk the profile's ViewPager; putBea and openBea seed a
 * second user and open her profile from the prompt feed. Every test resets AppDriver first, so any
 * data seeded by putBea or putPrompt has to come after that reset.
 */
package com.pellenex.writingprompts.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pellenex.writingprompts.AppDriver;
import com.pellenex.writingprompts.BookmarkFragment;
import com.pellenex.writingprompts.LikesFragment;
import com.pellenex.writingprompts.MainActivity;
import com.pellenex.writingprompts.PromptsFragment;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListOfStoriesUnderAUserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** A user's profile, its tabs, and follow / unfollow from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // The static night-mode flag is reset here so a value left by another test cannot change
        // how these screens are built.
        AppDriver.reset();
        MainActivity.isNightModeOn = false;
    }

    /** Each row of the list, bound into a holder of its own. */
    static List<View> rows(RecyclerView list) {
        // Items are bound straight through the adapter, not through layout, so every item gets a
        // view even when the list has no size. A list with no adapter gives an empty result.
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Using each item's own view type means a header row, such as the sort options row, is
            // built from its own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * Rows without a view of that id are skipped, so the result can be shorter than the item
     * count.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What Glide was asked to load into the view: a URL or a resource id. */
    static String picture(View image) {
        // Glide keeps its request under its custom view target tag. The regex keeps the text
        // between "[model=" and the next comma; a string without that pattern comes back whole,
        // and a missing tag yields "null".
        String request = String.valueOf(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        return request.replaceAll(".*\\[model=([^,]*),.*", "$1");
    }

    static boolean marked(View row) {
        ImageView icon = row.findViewById(R.id.bookmark_imageView);
        // A row counts as bookmarked only when its icon drawable was created from
        // btn_bookmark_active.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.btn_bookmark_active;
    }

    /** Shows every page of the profile, then returns the list of the page of that class. */
    static RecyclerView tab(PromptsBySpecificUserActivity profile, Class<?> page, int listId) {
        ViewPager pager = profile.findViewById(R.id.profile_container);
        // Selecting each page from the last one down to page 0 makes the ViewPager create every
        // page's fragment, and leaves page 0 selected at the end.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i);
            AppDriver.idle();
        }
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            // Classes are compared exactly, so a subclass of the requested page is not matched;
            // the method returns null when no fragment of that class exists.
            if (fragment.getClass() == page) return fragment.getView().findViewById(listId);
        }
        return null;
    }

    static List<String> titles(PromptsBySpecificUserActivity profile) {
        ViewPager pager = profile.findViewById(R.id.profile_container);
        List<String> titles = new ArrayList<>();
        // Titles are read in adapter order, which is the order of the tabs on screen.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    static void putPrompt(String pid, String uid, String name, String text, long millisAgo) {
        AppDriver.put("Online_WP/Prompts/" + pid, AppDriver.prompt(pid, uid, name, text, millisAgo));
    }

    /** Bea (u2): a picture, followers f1 and FOLLOWER (if given), following f3, a prompt, a story, a like of Cy's prompt. */
    static void putBea(String follower) {
        // Bea is u2. Her follower count is 1, or 2 when a follower id is given, and she follows
        // only f3. Her prompt p1 is listed under userPrompts, Cy's prompt p2 under her likes, and
        // her story s1 is stored both at Stories/s1 and under her stories node keyed by its prompt
        // id.
        AppDriver.putUser("u2", "Bea", "bea@example.com", 0);
        AppDriver.put("Online_WP/Users/u2/userImageURL", "http://img.example/bea.png");
        AppDriver.put("Online_WP/Users/u2/followers/f1", "f1");
        if (follower != null) AppDriver.put("Online_WP/Users/u2/followers/" + follower, follower);
        AppDriver.put("Online_WP/Users/u2/following/f3", "f3");
        Map<String, Object> prompt = AppDriver.prompt("p1", "u2", "Bea", "Bea's prompt", 1000);
        prompt.put("userImageURL", "http://img.example/bea.png");
        AppDriver.put("Online_WP/Prompts/p1", prompt);
        AppDriver.put("Online_WP/Users/u2/userPrompts/k1", "p1");
        putPrompt("p2", "u3", "Cy", "Cy's prompt", 2000);
        AppDriver.put("Online_WP/Users/u2/likes/k2", "p2");
        Map<String, Object> story = new HashMap<>();
        story.put("stID", "s1");
        story.put("stSnip", "Once upon a time");
        story.put("userID", "u2");
        story.put("userName", "Bea");
        story.put("promptID", "p1");
        // The story time is a nested map holding a negative number, which is the shape the story
        // records use.
        story.put("time", Collections.singletonMap("time", -5000L));
        AppDriver.put("Online_WP/Stories/s1", story);
        AppDriver.put("Online_WP/Users/u2/stories/p1", story);
    }

    /** Signs in and opens Bea's profile from the user name on her prompt's card in the feed. */
    static PromptsBySpecificUserActivity openBea(String email) throws Exception {
        // The feed is read right after sign-in, so Bea's data must already be seeded.
        MainActivity main = AppDriver.signIn(email, "Ann");
        RecyclerView feed = main.findViewById(R.id.promptsfeed_recycler_view);
        // Row 0 is the sort options row; row 1 is the newest prompt, Bea's.
        rows(feed).get(1).findViewById(R.id.user_name).performClick();
        return AppDriver.next();
    }

    @Test
    public void anotherUsersProfileShowsHeaderCountsAndHerTabs() throws Exception {
        // Signing in first only learns the reader's uid. After the reset, the seeding uses that
        // uid to make Ann one of Bea's followers and to give her a record and a bookmark on p2.
        AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        AppDriver.reset();
        putBea(me);
        AppDriver.putUser(me, "Ann", "ann@example.com", 0);
        AppDriver.put("Online_WP/Users/" + me + "/bookmarks/100_p2", "p2");
        PromptsBySpecificUserActivity profile = openBea("ann@example.com");

        assertEquals("Bea", text(profile, R.id.userName));
        assertEquals("http://img.example/bea.png", picture(profile.findViewById(R.id.userImage)));
        // Followers are f1 plus the reader, giving "2"; following is f3 alone, giving "1". Because
        // the reader is a follower, the button reads "Following".
        assertEquals("2", text(profile, R.id.follower_count));
        assertEquals("1", text(profile, R.id.following_count));
        assertEquals("Following", text(profile, R.id.follow_button));
        // Another user's profile has no Bookmarks tab, so it shows three titles.
        assertEquals(Arrays.asList("Prompts", "Stories", "Likes"), titles(profile));
        assertEquals(Arrays.asList("Bea's prompt"), texts(tab(profile, PromptsFragment.class, R.id.profile_recycler_view), R.id.prompt));
        // The story card shows its snippet with "..." appended.
        assertEquals(Arrays.asList("Once upon a time..."), texts(tab(profile, ListOfStoriesUnderAUserFragment.class, R.id.list_stories_recycler_view), R.id.story));
        RecyclerView likes = tab(profile, LikesFragment.class, R.id.profile_recycler_view);
        assertEquals(Arrays.asList("Cy's prompt"), texts(likes, R.id.prompt));
        // The reader's own bookmark shows on Bea's liked prompt.
        assertTrue(marked(rows(likes).get(0)));
    }

    @Test
    public void ownProfileAddsBookmarksAndUnbookmarksTheRightOne() throws Exception {
        // The reader likes p2 and p3 and has bookmarked both; the bookmark keys 100_p2 and 200_p3
        // are not the bare prompt ids. p4 is the reader's own prompt.
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        putPrompt("p2", "u3", "Cy", "Cy's prompt", 2000);
        putPrompt("p3", "u3", "Cy", "Cy's other prompt", 3000);
        putPrompt("p4", me, "Ann", "Ann's prompt", 4000);
        AppDriver.put("Online_WP/Users/" + me + "/userPrompts/k4", "p4");
        AppDriver.put("Online_WP/Users/" + me + "/likes/l2", "p2");
        AppDriver.put("Online_WP/Users/" + me + "/likes/l3", "p3");
        AppDriver.put("Online_WP/Users/" + me + "/bookmarks/100_p2", "p2");
        AppDriver.put("Online_WP/Users/" + me + "/bookmarks/200_p3", "p3");
        shadowOf(main).clickMenuItem(R.id.my_profile);
        PromptsBySpecificUserActivity profile = AppDriver.next();

        assertEquals("Ann", text(profile, R.id.userName));
        // On one's own profile the follow button is hidden and a Bookmarks tab is added, giving
        // four tabs.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.follow_button).getVisibility());
        assertEquals(Arrays.asList("Prompts", "Stories", "Bookmarks", "Likes"), titles(profile));
        assertEquals(Arrays.asList("Ann's prompt"), texts(tab(profile, PromptsFragment.class, R.id.profile_recycler_view), R.id.prompt));

        // Likes: both bookmarked; un-bookmarking p2 there removes p2's bookmark, not p3's.
        RecyclerView likes = tab(profile, LikesFragment.class, R.id.profile_recycler_view);
        assertEquals(Arrays.asList("Cy's prompt", "Cy's other prompt"), texts(likes, R.id.prompt));
        View p2 = rows(likes).get(0);
        assertTrue(marked(p2) && marked(rows(likes).get(1)));
        // Tapping p2's bookmark must delete the entry whose value is p2 (key 100_p2) and leave
        // p3's entry alone.
        p2.findViewById(R.id.bookmark_imageView).performClick();
        AppDriver.idle();
        assertNull(AppDriver.read("Online_WP/Users/" + me + "/bookmarks/100_p2"));
        assertEquals("p3", AppDriver.read("Online_WP/Users/" + me + "/bookmarks/200_p3"));

        // Bookmarks tab: newest bookmark first, shown bookmarked; un-bookmarked, it stays so.
        RecyclerView bookmarks = tab(profile, BookmarkFragment.class, R.id.profile_recycler_view);
        // This list was loaded when tab() first walked every page, before p2's bookmark was
        // removed, so it still shows both. Key 200_p3 comes before 100_p2, newest bookmark first.
        assertEquals(Arrays.asList("Cy's other prompt", "Cy's prompt"), texts(bookmarks, R.id.prompt));
        View p3 = rows(bookmarks).get(0);
        assertTrue(marked(p3));
        p3.findViewById(R.id.bookmark_imageView).performClick();
        AppDriver.idle();
        // p3 held the last bookmark, so removing it leaves no bookmarks node at all.
        assertNull(AppDriver.read("Online_WP/Users/" + me + "/bookmarks"));
        // Rebinding the same row shows the icon off; the row itself stays in the list.
        assertFalse(marked(rows(bookmarks).get(0)));
    }

    @Test
    public void likesPageThroughMoreThanTwentyWithoutRepeatsThenAllCaughtUp() throws Exception {
        MainActivity main = AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        // Twenty-five liked prompts, p10 to p34, each i × 1000 ms old, so p34 is 34,000 ms old.
        for (int i = 10; i < 35; i++) {
            putPrompt("p" + i, "u3", "Cy", "Prompt " + i, i * 1000);
            AppDriver.put("Online_WP/Users/" + me + "/likes/l" + i, "p" + i);
        }
        shadowOf(main).clickMenuItem(R.id.my_profile);
        RecyclerView likes = tab(AppDriver.next(), LikesFragment.class, R.id.profile_recycler_view);
        // The first load shows 20 rows; the HashSet size proves that none of them repeat.
        assertEquals(20, new HashSet<>(texts(likes, R.id.prompt)).size());
        assertEquals(20, likes.getAdapter().getItemCount());

        // Scrolling to the end loads the remaining 5, giving 25 distinct rows; a second scroll
        // adds nothing and toasts instead.
        scrollToEnd(likes);
        List<String> all = texts(likes, R.id.prompt);
        assertEquals(25, all.size());
        assertEquals(25, new HashSet<>(all).size());
        scrollToEnd(likes);
        assertEquals(25, likes.getAdapter().getItemCount());
        assertEquals("All caught up!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the list an exact 1000 × 2000 size and lays it out, since an unlaid list cannot
     * scroll. It then scrolls far past any content so the last row comes into view, and idles so
     * the load that this triggers can finish.
     */
    static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.scrollBy(0, 10_000_000);
        AppDriver.idle();
    }

    @Test
    public void followAndUnfollowFromTheProfile() throws Exception {
        // With a null follower the reader starts out not following Bea, so the button reads
        // "+Follow".
        putBea(null);
        PromptsBySpecificUserActivity profile = openBea("ann@example.com");
        String me = AppDriver.uid();
        View follow = profile.findViewById(R.id.follow_button);
        assertEquals("+Follow", text(profile, R.id.follow_button));

        // Following writes three places: the reader under Bea's followers, Bea under the reader's
        // following, and a notification for Bea carrying the reader's id and name.
        follow.performClick();
        AppDriver.idle();
        assertEquals("Following", text(profile, R.id.follow_button));
        assertEquals(me, AppDriver.read("Online_WP/Users/u2/followers/" + me));
        assertEquals("u2", AppDriver.read("Online_WP/Users/" + me + "/following/u2"));
        Map<?, ?> notif = (Map<?, ?>) AppDriver.read("Online_WP/Notif/u2/followers/" + me);
        assertEquals(me, notif.get("userID"));
        assertEquals("Ann", notif.get("userName"));
        // Bea's own following list is still just f3.
        profile.findViewById(R.id.following_count).performClick();
        Map<?, ?> following = (Map<?, ?>) shadowOf(profile).getNextStartedActivity().getSerializableExtra("mapOfProfileIDs");
        assertEquals(new HashSet<>(Arrays.asList("f3")), following.keySet());

        // A second tap unfollows. Once the last child of each node is removed, the reader's whole
        // following node and Bea's Notif node read as null.
        follow.performClick();
        AppDriver.idle();
        assertEquals("+Follow", text(profile, R.id.follow_button));
        assertNull(AppDriver.read("Online_WP/Users/u2/followers/" + me));
        assertNull(AppDriver.read("Online_WP/Users/" + me + "/following"));
        assertNull(AppDriver.read("Online_WP/Notif/u2"));
    }

    @Test
    public void readerWithNoRecordFollowsUnfollowsAndOpensOwnProfile() throws Exception {
        putBea(null);
        AppDriver.signIn("ann@example.com", "Ann");
        String me = AppDriver.uid();
        // Removing the reader's record after sign-in and relaunching leaves the app signed in with
        // nothing to load for the reader.
        AppDriver.put("Online_WP/Users/" + me, null);
        // The app opens again signed in, with no record of Ann to load.
        AppDriver.startLauncher();
        MainActivity main = AppDriver.next();
        // Row 1 is Bea's prompt, as in openBea.
        rows(main.findViewById(R.id.promptsfeed_recycler_view)).get(1).findViewById(R.id.user_name).performClick();
        PromptsBySpecificUserActivity profile = AppDriver.next();

        // Follow and unfollow must still work and update Bea's followers even though the reader
        // has no record.
        profile.findViewById(R.id.follow_button).performClick();
        AppDriver.idle();
        assertEquals("Following", text(profile, R.id.follow_button));
        assertEquals(me, AppDriver.read("Online_WP/Users/u2/followers/" + me));
        profile.findViewById(R.id.follow_button).performClick();
        AppDriver.idle();
        assertEquals("+Follow", text(profile, R.id.follow_button));
        assertNull(AppDriver.read("Online_WP/Users/u2/followers/" + me));

        shadowOf(main).clickMenuItem(R.id.my_profile);
        PromptsBySpecificUserActivity own = AppDriver.next();
        assertEquals(Arrays.asList("Prompts", "Stories", "Bookmarks", "Likes"), titles(own));
        // The returned list is not checked; the test only requires that walking every page of
        // one's own profile does not throw.
        tab(own, LikesFragment.class, R.id.profile_recycler_view);
    }
}
