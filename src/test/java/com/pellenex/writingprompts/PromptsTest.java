/*
 * Robolectric tests of prompt actions from the main feed, the genre screen and the single-prompt
 * screen: paging, sorting, pending filtering, likes, bookmarks, follows, coin gifts and sharing.
 * putPrompt stores prompts by author "Ann" whose age in minutes sets their order. feed() lays the
 * list out at a fixed size so scrolling can trigger paging. card() binds a fresh holder for a
 * position, and cards() lists prompt texts while skipping rows without a prompt view, such as the
 * sort row at position 0. relaunch starts the launcher again with the sign-in kept, so data
 * written after signIn is read on the next start. setUp also clears the static night mode flag,
 * because its value otherwise carries over between tests.
 */
package com.pellenex.writingprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Prompt jobs from the main screen: feed, sort, genres, like, bookmark, follow, coins, share. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private static final String DB = "Online_WP/";

    @Before
    public void setUp() {
        AppDriver.reset();
        MainActivity.isNightModeOn = false;
    }

    /** Puts prompt PID by author UID (named Ann), MINUTES old, with LIKES likes. */
    private static void putPrompt(String pid, String uid, int minutes, int likes) {
        // The age is computed in long arithmetic. For example, 27 minutes gives 1620000 ms.
        Map<String, Object> p = AppDriver.prompt(pid, uid, "Ann", "prompt " + pid, minutes * 60000L, "fic");
        p.put("likesCount", likes);
        AppDriver.put(DB + "Prompts/" + pid, p);
    }

    /** Starts the app again, signed in already: the launcher goes straight to MainActivity. */
    private static MainActivity relaunch() throws Exception {
        AppDriver.startLauncher();
        return AppDriver.next();
    }

    private static RecyclerView feed(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.promptsfeed_recycler_view);
        // Exact 1000 by 1500 measure and layout give the list a real size, so it lays out child
        // rows and scrollBy can reach the end and trigger the next page. A list of zero size does
        // not scroll.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1500);
        return rv;
    }

    /** The card (or sort row) at an adapter position, bound as the list would bind it. */
    private static View card(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The prompt texts of the cards the feed shows, in order. */
    private static List<String> cards(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        // Returns an empty list when the adapter is still null.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            TextView text = card(rv, i).findViewById(R.id.prompt);
            // Rows without a prompt view, such as the sort row, are skipped, so the list holds
            // only prompt cards in adapter order.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void click(View card, int id) {
        card.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int icon(View card) {
        // Reads the resource id the bookmark drawable was created from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) card.findViewById(R.id.bookmark_imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedIsNewestFirstPagesOnScrollRefreshesAndHidesPending() throws Exception {
        for (int i = 1; i <= 7; i++) putPrompt("p" + i, "a1", i, 0);
        // p3 is marked pending and must never appear. The first load shows four cards, p1 to p5
        // without p3.
        AppDriver.put(DB + "Prompts/p3/isPending", true);
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        RecyclerView rv = feed(main);
        assertEquals(Arrays.asList("prompt p1", "prompt p2", "prompt p4", "prompt p5"), cards(rv));

        // Scrolling far past the end loads the next page, which adds p6 and p7 after the cards
        // already shown.
        rv.scrollBy(0, 100000);
        AppDriver.idle();
        assertEquals(Arrays.asList("prompt p1", "prompt p2", "prompt p4", "prompt p5", "prompt p6", "prompt p7"),
                cards(rv));

        putPrompt("p0", "a1", 0, 0);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeView);
        // Reflection reads SwipeRefreshLayout's private listener so onRefresh can be called as a
        // swipe would call it. setRefreshing(true) comes first so the test can check that the
        // refresh turns it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.idle();
        // After refresh the feed starts over, newest first, with the new p0, and again omits
        // pending p3.
        assertEquals(Arrays.asList("prompt p0", "prompt p1", "prompt p2", "prompt p4"), cards(feed(main)));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void reusedCardShowsNothingOfItsLastPromptForAPromptWithoutText() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        putPrompt("p2", "a1", 2, 0);
        // p2 keeps its other fields but has an empty prompt text.
        AppDriver.put(DB + "Prompts/p2/userPrompt", "");
        RecyclerView rv = feed(AppDriver.signIn("reader@example.com", "Reader"));
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        // The list binds a card that scrolled away to the row that comes into view.
        adapter.bindViewHolder(holder, 2);
        // Binding the same holder to p2 hides the whole card. A reused card therefore shows
        // nothing of p1.
        assertEquals(View.INVISIBLE, holder.itemView.getVisibility());
    }

    private static void sortBy(MainActivity main, int radio) {
        View spinner = card(feed(main), 0).findViewById(R.id.sort_spinner);
        // A touch-down at (1, 1) on the sort spinner opens the sort dialog. That dialog lives in
        // the platform fragment manager, not the support one, and executePendingTransactions makes
        // it findable by its tag.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.getFragmentManager().executePendingTransactions();
        FilterOptionsDialogFragment dialog = (FilterOptionsDialogFragment)
                main.getFragmentManager().findFragmentByTag("fragment_sort_options");
        dialog.getDialog().findViewById(radio).performClick();
        AppDriver.idle();
    }

    @Test
    public void sortByMostUpvotedPagesByLikesAndBack() throws Exception {
        List<String> byLikes = new ArrayList<>();
        for (int i = 12; i >= 1; i--) {
            // Prompt i gets i likes and is i minutes old, so most-upvoted order (p12 down to p1)
            // is the reverse of most-recent order.
            putPrompt("p" + i, "a1", i, i);
            byLikes.add("prompt p" + i);
        }
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        sortBy(main, R.id.most_upvoted);
        assertEquals("Most upvoted first.", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = feed(main);
        // The first upvoted page holds ten cards, and scrolling brings in the last two.
        assertEquals(byLikes.subList(0, 10), cards(rv));
        rv.scrollBy(0, 100000);
        AppDriver.idle();
        assertEquals(byLikes, cards(feed(main)));

        sortBy(main, R.id.most_recent);
        // Switching back shows the five newest and records the recent fragment's tag as current.
        assertEquals(Arrays.asList("prompt p1", "prompt p2", "prompt p3", "prompt p4", "prompt p5"), cards(feed(main)));
        assertEquals("recent_prompts_fragment", MasterPromptsFeedFragment.getCurrentFragmentTag());
    }

    @Test
    public void mostUpvotedGetsPastPendingPromptsAtTheTop() throws Exception {
        for (int i = 1; i <= 27; i++) {
            putPrompt("p" + i, "a1", i, i);
            // Every prompt except p1 and p2 is pending, and the pending ones have the most likes.
            // The feed must keep loading past 25 hidden prompts to show p2 and p1.
            if (i > 2) AppDriver.put(DB + "Prompts/p" + i + "/isPending", true);
        }
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        sortBy(main, R.id.most_upvoted);
        assertEquals(Arrays.asList("prompt p2", "prompt p1"), cards(feed(main)));
    }

    @Test
    public void genreTabOpensThatGenresPromptsPageByPage() throws Exception {
        List<String> genre = new ArrayList<>();
        for (int i = 10; i >= 1; i--) {
            // Ids are zero-padded (g01 to g10) so their string order matches their number. Ages
            // run from 19 minutes (g01) down to 10 (g10), so g10 is the newest in the genre.
            String pid = "g" + (i < 10 ? "0" : "") + i;
            putPrompt(pid, "a1", 20 - i, 0);
            AppDriver.put(DB + "Genres/fantasy/" + pid, true);
            genre.add("prompt " + pid);
        }
        // g01 is pending and is removed from the expected list. x1 is outside the genre and must
        // not appear.
        AppDriver.put(DB + "Prompts/g01/isPending", true);
        genre.remove("prompt g01");
        putPrompt("x1", "a1", 0, 0);
        AppDriver.signIn("reader@example.com", "Reader");
        String bookmarks = DB + "Users/" + AppDriver.uid() + "/bookmarks";
        AppDriver.put(bookmarks + "/100_g10", "g10");
        MainActivity main = relaunch();
        View tab = card(main.findViewById(R.id.genre_recyclerview), 1);
        assertEquals("Fantasy", ((TextView) tab.findViewById(R.id.genre_tab)).getText().toString());
        tab.findViewById(R.id.genre_tab).performClick();
        Activity byGenre = AppDriver.next();
        assertEquals("Fantasy Prompts", byGenre.getTitle().toString());
        RecyclerView rv = feed(byGenre);
        // The genre screen's first page holds eight cards, and scrolling adds the ninth.
        assertEquals(genre.subList(0, 8), cards(rv));
        View first = card(rv, 0);
        assertEquals(R.drawable.btn_bookmark_active, icon(first));
        click(first, R.id.bookmark_imageView);
        // Tapping the bookmark of an already bookmarked card removes the entry, leaving no
        // bookmarks node at all.
        assertNull(AppDriver.read(bookmarks));
        rv.scrollBy(0, 100000);
        AppDriver.idle();
        assertEquals(genre, cards(feed(byGenre)));
    }

    /** Opens genre tab TAB of the main screen; returns the genre screen once it has loaded. */
    private static Activity openGenre(MainActivity main, int tab) throws Exception {
        card(main.findViewById(R.id.genre_recyclerview), tab).findViewById(R.id.genre_tab).performClick();
        return AppDriver.next();
    }

    @Test
    public void genreWithOnlyPendingOrNoPromptsStopsLoading() throws Exception {
        for (String pid : new String[] {"f1", "f2", "s1"}) {
            putPrompt(pid, "a1", 1, 0);
            AppDriver.put(DB + "Prompts/" + pid + "/isPending", true);
            // Fantasy and scifi hold only pending prompts. The horror entry is false and has no
            // prompt behind it.
            AppDriver.put(DB + "Genres/" + (pid.startsWith("f") ? "fantasy/" : "scifi/") + pid, true);
        }
        AppDriver.put(DB + "Genres/horror/h1", false);
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        for (int tab = 1; tab <= 3; tab++) {
            Activity byGenre = openGenre(main, tab);
            assertTrue(cards(feed(byGenre)).isEmpty());
            // Each of genre tabs 1 to 3 ends with no cards and a hidden progress bar, so loading
            // stops rather than waiting forever.
            assertEquals(View.INVISIBLE, byGenre.findViewById(R.id.horizontal_progress_bar).getVisibility());
        }
    }

    @Test
    public void likeAndUnlikeUpdateCountMarkersAndNotification() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        String uid = AppDriver.uid();
        View card = card(feed(main), 1);
        click(card, R.id.star_button);
        // A like writes the count, the liker under the prompt, the prompt under the user, and a
        // notification for the author a1.
        assertEquals(1L, AppDriver.read(DB + "Prompts/p1/likesCount"));
        assertEquals(uid, AppDriver.read(DB + "Prompts/p1/likes/" + uid));
        assertEquals("p1", AppDriver.read(DB + "Users/" + uid + "/likes/p1"));
        assertEquals("Reader", AppDriver.read(DB + "Notif/a1/prompts/likes/p1/" + uid + "/userName"));
        assertEquals("1", ((TextView) card.findViewById(R.id.likesCount)).getText().toString());

        click(card, R.id.star_button);
        assertEquals(0L, AppDriver.read(DB + "Prompts/p1/likesCount"));
        assertNull(AppDriver.read(DB + "Prompts/p1/likes"));
        assertNull(AppDriver.read(DB + "Users/" + uid + "/likes"));
        // Unliking removes all of these, down to the author's whole notification node.
        assertNull(AppDriver.read(DB + "Notif/a1"));

        // A signed-out tap is refused with a toast and starts LoginActivity, leaving the count at
        // 0.
        FirebaseAuth.getInstance().signOut();
        click(card, R.id.star_button);
        assertEquals("Please signup/login to upvote.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0L, AppDriver.read(DB + "Prompts/p1/likesCount"));
    }

    @Test
    public void bookmarkFollowsEachTapAndShowsInFeed() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        putPrompt("p2", "a1", 2, 0);
        AppDriver.signIn("reader@example.com", "Reader");
        String bookmarks = DB + "Users/" + AppDriver.uid() + "/bookmarks";
        // p2 is bookmarked before the relaunch, so its card starts with the active icon.
        AppDriver.put(bookmarks + "/100_p2", "p2");
        RecyclerView rv = feed(relaunch());
        View card = card(rv, 1);
        View bookmarked = card(rv, 2);
        assertEquals(R.drawable.btn_bookmark, icon(card));
        assertEquals(R.drawable.btn_bookmark_active, icon(bookmarked));

        // Each tap on the p1 card switches its bookmark: add (two entries), remove (one), add
        // again. Tapping the p2 card then removes p2.
        click(card, R.id.bookmark_imageView);
        Map<?, ?> stored = (Map<?, ?>) AppDriver.read(bookmarks);
        assertEquals(2, stored.size());
        assertTrue(stored.containsValue("p1"));
        click(card, R.id.bookmark_imageView);
        assertEquals(1, ((Map<?, ?>) AppDriver.read(bookmarks)).size());
        click(card, R.id.bookmark_imageView);
        assertTrue(((Map<?, ?>) AppDriver.read(bookmarks)).containsValue("p1"));
        click(bookmarked, R.id.bookmark_imageView);
        assertFalse(((Map<?, ?>) AppDriver.read(bookmarks)).containsValue("p2"));
        // The p1 card shows the active icon after its third tap, which bookmarked it again.
        assertEquals(R.drawable.btn_bookmark_active, icon(card));
    }

    @Test
    public void unfollowAndFollowAuthorButNotOneself() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        AppDriver.signIn("reader@example.com", "Reader");
        String uid = AppDriver.uid();
        putPrompt("p2", uid, 2, 0);
        // The reader already follows a1, written on both sides, so the first tap unfollows.
        AppDriver.put(DB + "Users/" + uid + "/following/a1", "a1");
        AppDriver.put(DB + "Users/a1/followers/" + uid, uid);
        RecyclerView rv = feed(relaunch());
        View card = card(rv, 1);
        click(card, R.id.small_follow_img);
        assertEquals("Unfollowed : Ann", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.read(DB + "Users/a1/followers"));
        assertNull(AppDriver.read(DB + "Users/" + uid + "/following"));
        // Following again writes both sides and a follower notification carrying the reader's
        // name.
        click(card, R.id.small_follow_img);
        assertEquals(uid, AppDriver.read(DB + "Users/a1/followers/" + uid));
        assertEquals("a1", AppDriver.read(DB + "Users/" + uid + "/following/a1"));
        assertEquals("Reader", AppDriver.read(DB + "Notif/a1/followers/" + uid + "/userName"));

        // Card 2 is the reader's own prompt. The tap is refused, and the single following entry
        // for a1 stays.
        click(card(rv, 2), R.id.small_follow_img);
        assertEquals("Can't follow yourself! :)", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.read(DB + "Users/" + uid + "/followers"));
        assertEquals(1, ((Map<?, ?>) AppDriver.read(DB + "Users/" + uid + "/following")).size());
    }

    /** Opens the card's coin dialog, which starts at "5 coins", adds 5 ADDS times and gives. */
    private static void giveCoins(MainActivity main, View card, int adds) {
        click(card, R.id.give_reward);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("give_coins_dialog");
        TextView count = dialog.getDialog().findViewById(R.id.coins_count);
        assertEquals("5 coins", count.getText().toString());
        for (int i = 0; i < adds; i++) dialog.getDialog().findViewById(R.id.add_coins).performClick();
        dialog.getDialog().findViewById(R.id.give_coints_btn).performClick();
        AppDriver.idle();
    }

    @Test
    public void givingCoinsTwiceMovesBalancesAndTotalsThenRefusesMoreThanIsLeft() throws Exception {
        // Author a1 and the reader each start with 20 coins.
        AppDriver.putUser("a1", "Ann", "ann@example.com", 20);
        putPrompt("p1", "a1", 1, 0);
        AppDriver.signIn("reader@example.com", "Reader");
        String uid = AppDriver.uid();
        AppDriver.put(DB + "Users/" + uid + "/writingCoins", 20);
        MainActivity main = relaunch();
        View card = card(feed(main), 1);
        giveCoins(main, card, 0);
        giveCoins(main, card, 0);
        // Two gifts of 5 move 10 coins from the reader to a1, add two transactions on each side,
        // and raise the prompt's totals to 10. The notification amount is 5, the last gift, not
        // the sum.
        assertEquals(10L, AppDriver.read(DB + "Users/" + uid + "/writingCoins"));
        assertEquals(30L, AppDriver.read(DB + "Users/a1/writingCoins"));
        Map<?, ?> given = (Map<?, ?>) AppDriver.read(DB + "Users/" + uid + "/coinTransactions");
        Map<?, ?> received = (Map<?, ?>) AppDriver.read(DB + "Users/a1/coinTransactions");
        assertEquals(2, given.size());
        assertEquals(2, received.size());
        for (Object t : given.values()) assertEquals("a1", ((Map<?, ?>) t).get("userID"));
        for (Object t : received.values()) assertEquals(uid, ((Map<?, ?>) t).get("userID"));
        assertEquals(10L, AppDriver.read(DB + "Prompts/p1/coins/" + uid + "/coinsGiven"));
        assertEquals(10L, AppDriver.read(DB + "Prompts/p1/totalCoins"));
        assertEquals(5L, AppDriver.read(DB + "Notif/a1/coins/received/prompts/p1/" + uid + "/coinsReceived"));

        // 10 coins left: a gift of 10 in the same session is refused and the user sent to subscribe.
        giveCoins(main, card, 1);
        assertEquals("Please subscribe! :)", ShadowToast.getTextOfLatestToast());
        // The refused gift opens the subscribe screen, and no balance or total moves.
        assertEquals("SubscriptionAcitivity", AppDriver.next().getClass().getSimpleName());
        assertEquals(10L, AppDriver.read(DB + "Users/" + uid + "/writingCoins"));
        assertEquals(30L, AppDriver.read(DB + "Users/a1/writingCoins"));
        assertEquals(10L, AppDriver.read(DB + "Prompts/p1/totalCoins"));
    }

    @Test
    public void givingCoinsDialogOpenWhenTheScreenTurnsLeavesTheFeedWorking() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        AppDriver.signIn("reader@example.com", "Reader");
        AppDriver.startLauncher();
        // The launcher's started intent builds a controlled MainActivity, so recreate can simulate
        // the screen turning.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started()).setup();
        AppDriver.idle();
        click(card(feed(main.get()), 1), R.id.give_reward);
        main.recreate();
        AppDriver.idle();
        // After recreation the coin dialog is not restored, and the feed still shows the one
        // prompt.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("give_coins_dialog"));
        assertEquals(Arrays.asList("prompt p1"), cards(feed(main.get())));
    }

    @Test
    public void shareSendsThePromptsLink() throws Exception {
        putPrompt("p1", "a1", 1, 0);
        MainActivity main = AppDriver.signIn("reader@example.com", "Reader");
        click(card(feed(main), 1), R.id.share);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the prompt link as the "link" parameter, followed by a
        // space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("?link=https://www.storyshare.example/prompts/p1 "));
    }

    @Test
    public void sharedLinkOpensPromptWithLikesAndBookmark() throws Exception {
        // p1 has one like, from the reader, and is in the reader's bookmarks, so the single screen
        // opens liked and bookmarked.
        putPrompt("p1", "a1", 1, 1);
        AppDriver.signIn("reader@example.com", "Reader");
        String uid = AppDriver.uid();
        AppDriver.put(DB + "Prompts/p1/likes/" + uid, uid);
        AppDriver.put(DB + "Users/" + uid + "/bookmarks/100_p1", "p1");
        // The plain prompt address, not a short link, opens SinglePromptActivity directly.
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storyshare.example/prompts/p1"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        Activity single = AppDriver.next();
        assertTrue(single instanceof SinglePromptActivity);
        View root = single.getWindow().getDecorView();
        assertEquals("prompt p1", ((TextView) root.findViewById(R.id.prompt)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.likesCount)).getText().toString());
        assertTrue(((com.like.LikeButton) root.findViewById(R.id.star_button)).isLiked());
        assertEquals(R.drawable.btn_bookmark_active, icon(root));
        click(root, R.id.bookmark_imageView);
        assertNull(AppDriver.read(DB + "Users/" + uid + "/bookmarks"));
        click(root, R.id.star_button);
        assertEquals(0L, AppDriver.read(DB + "Prompts/p1/likesCount"));
        assertNull(AppDriver.read(DB + "Prompts/p1/likes"));
    }

    @Test
    public void sharedLinkToAPromptNoLongerThereSharesNothing() throws Exception {
        AppDriver.signIn("reader@example.com", "Reader");
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storyshare.example/prompts/gone"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        Activity single = AppDriver.next();
        // With no stored prompt, the share tap starts no activity.
        click(single.getWindow().getDecorView(), R.id.share);
        assertNull(started());
    }
}
