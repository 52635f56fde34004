/*
 * Robolectric tests for the notifications tab, the coin details screen, subscribing when the
 * device has no billing service, and the surprise screen. Each test writes its data with
 * AppDriver.put under "Online_WP/..." paths before the screen that reads it is opened, then drives
 * clicks and reads the rows. Rows are read by binding adapter positions into fresh holders through
 * row(), so the checks do not depend on layout. Billing results are detected from BillingClient
 * log messages. Those messages only reach ShadowLog after setLoggable has been called for that
 * tag, and the tests call it just before clicking the subscribe button.
 */
package com.pellenex.writingprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellenex.writingprompts.coinsReward.CoinsDetailsActivity;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListStoriesUnderAPromptActivity;
import com.pellenex.writingprompts.story.ShowStorySnippetActivity;
import com.pellenex.writingprompts.subscribe.SubscriptionAcitivity;
import com.pellenex.writingprompts.surprise.SurpriseActivity;
import com.pellenex.writingprompts.user.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import nl.dionsegijn.konfetti.KonfettiView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotifCoinsSurpriseTest {

    /** SurpriseActivity's lower bound for its random time (2018-08-17). */
    private static final long SURPRISE_START = 1534495070000L;

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /** Binds row I of the list into a new holder and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int i) {
        // The adapter is used as a raw holder type. Each call builds a separate holder, so two
        // calls for the same position give two distinct views, and neither is attached to the
        // list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        // Throws if the id is missing from the view or does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A notification entry as NotifHandler, FollowHandler and UserService write it. */
    private static Map<String, Object> entry(long minutesAgo) {
        // Shared fields of a notification: the sender and a time in epoch milliseconds. For
        // example, entry(5) gives now minus 300000 ms, which the list shows as "5 minutes ago".
        Map<String, Object> entry = new HashMap<>();
        entry.put("userID", "u2");
        entry.put("userName", "Zed");
        entry.put("userImageURL", "");
        entry.put("time", System.currentTimeMillis() - minutesAgo * 60000);
        return entry;
    }

    private static MainActivity openTab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        AppDriver.idle();
        return main;
    }

    @Test
    public void notificationsShowOnceNewestFirstOpenTheirTargetsAndClearAll() throws Exception {
        MainActivity main = AppDriver.signIn("me@example.com", "Me");
        // Notification root for the signed-in user. Each kind sits under its own sub-path, keyed
        // by the target id and then by the sender or comment id.
        String notif = "Online_WP/Notif/" + AppDriver.uid() + "/";
        Map<String, Object> coin = entry(5);
        coin.put("coinsReceived", 10);
        // A coin entry is a normal entry plus the amount, which appears in its message as "10
        // coins".
        AppDriver.put(notif + "coins/received/prompts/p1/u2", coin);
        AppDriver.put(notif + "prompts/likes/p1/u2", entry(7));
        AppDriver.put(notif + "stories/likes/s1/u2", entry(6));
        AppDriver.put(notif + "stories/comments/s1/c1", entry(4));
        AppDriver.put(notif + "followers/u2", entry(3));
        AppDriver.put(notif + "commentReplies/c0/c2", entry(2));

        // Opened, left and opened again.
        openTab(main, R.id.nav_notifications);
        openTab(main, R.id.nav_stories);
        openTab(main, R.id.nav_notifications);
        RecyclerView list = main.findViewById(R.id.notif_recylerview);

        // Expected order is newest first: reply (2 min), follow (3), comment (4), coins (5), story
        // like (6), prompt like (7). So row i is i + 2 minutes old, which the loop checks.
        String[] texts = {"Zed replied to your comment.", "Zed followed you!",
                "Zed commented on your story.", "Zed has given your prompt 10 coins!",
                "Zed liked your story.", "Zed liked your prompt."};
        assertEquals(texts.length, list.getAdapter().getItemCount());
        Intent[] opened = new Intent[texts.length];
        for (int i = 0; i < texts.length; i++) {
            View card = row(list, i);
            assertEquals(texts[i], text(card, R.id.notif_message));
            assertEquals(i + 2 + " minutes ago", text(card, R.id.notif_time));
            // Each click's intent is taken at once, so opened[i] always belongs to row i.
            card.findViewById(R.id.notif_layout).performClick();
            opened[i] = started();
        }
        assertEquals(ShowStorySnippetActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(opened[0].getBooleanExtra("isReplyActivity", false));
        // A reply row carries both keys of its path, parent comment first, to the snippet screen
        // in reply mode.
        assertEquals(Arrays.asList("c0", "c2"), opened[0].getStringArrayListExtra("commentIDsArray"));
        assertEquals(PromptsBySpecificUserActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals("u2", opened[1].getStringExtra("userID"));
        for (int i : new int[] {2, 4}) {
            assertEquals(ShowStorySnippetActivity.class.getName(), opened[i].getComponent().getClassName());
            assertEquals("s1", opened[i].getStringExtra("storyID"));
        }
        for (int i : new int[] {3, 5}) {
            assertEquals(ListStoriesUnderAPromptActivity.class.getName(), opened[i].getComponent().getClassName());
            assertEquals("p1", opened[i].getStringExtra("promptID"));
        }

        main.findViewById(R.id.clearAllText).performClick();
        // Moves the main looper clock ahead 600 ms, so work the click posted with a delay of up to
        // that long runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("All caught up!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing deletes the user's whole notification node, not only the rows on screen.
        assertNull(AppDriver.read(notif));
        // Leaving and returning shows that the empty list is what gets reloaded from storage.
        openTab(main, R.id.nav_profile);
        openTab(main, R.id.nav_notifications);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.notif_recylerview)).getAdapter().getItemCount());

        // Cleared again and left before the delete completes: the toast still shows.
        AppDriver.put(notif + "followers/u2", entry(3));
        openTab(main, R.id.nav_profile);
        openTab(main, R.id.nav_notifications);
        // The count is taken before clicking, so toasts from earlier steps do not affect the check
        // below.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.clearAllText).performClick();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        main.getSupportFragmentManager().executePendingTransactions();
        AppDriver.idle();
        // Exactly one more toast appears even though its fragment has left. The node is still
        // deleted.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(AppDriver.read(notif));
    }

    @Test
    public void coinDetailsFromProfileShowTotalAndEachTransaction() throws Exception {
        MainActivity main = AppDriver.signIn("me@example.com", "Me");
        String user = "Online_WP/Users/" + AppDriver.uid() + "/";
        // Opens the user's own profile through the menu; the coin details screen is reached from
        // there.
        shadowOf(main).clickMenuItem(R.id.my_profile);
        Activity profile = AppDriver.next();

        // No transactions yet: the total and a placeholder card.
        profile.findViewById(R.id.coined_writer_icon).performClick();
        RecyclerView list = AppDriver.<CoinsDetailsActivity>next().findViewById(R.id.coins_recyclerview);
        // Two rows: the total header at position 0 and one placeholder card in place of
        // transactions.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Total coins : 0", text(row(list, 0), R.id.coin_total));
        assertEquals("Coins received through your writing will show up here. :)",
                text(row(list, 1), R.id.notif_message));

        AppDriver.put(user + "writingCoins", 35);
        Map<String, Object> given = new HashMap<>();
        given.put("coins", 10);
        given.put("transacType", "given");
        given.put("contentType", "prompt");
        given.put("userID", "u2");
        given.put("userName", "Zed");
        // The time is stored negated: minus (now - 120000). The screen still shows "2 minutes
        // ago", so it turns the stored value back into a positive time.
        given.put("time", -(System.currentTimeMillis() - 120000));
        // The received transaction is a copy of the given one with three fields overridden, so it
        // shares the time, content type and userID.
        Map<String, Object> received = new HashMap<>(given);
        received.put("coins", 25);
        received.put("transacType", "received");
        received.put("userName", "Yan");
        AppDriver.put(user + "coinTransactions/t1", given);
        AppDriver.put(user + "coinTransactions/t2", received);

        // A second tap starts a new details screen, which reads the balance and transactions
        // written above. The first screen's list stays as it was.
        profile.findViewById(R.id.coined_writer_icon).performClick();
        assertEquals("Here be coins!", ShadowToast.getTextOfLatestToast());
        list = AppDriver.<CoinsDetailsActivity>next().findViewById(R.id.coins_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Total coins : 35", text(row(list, 0), R.id.coin_total));
        View first = row(list, 1);
        assertEquals("You have given Zed's prompt 10 coins!", text(first, R.id.notif_message));
        assertEquals("2 minutes ago", text(first, R.id.notif_time));
        // Only this message is trimmed before comparing, so whitespace around it is ignored.
        assertEquals("Yan has given your prompt 25 coins!", text(row(list, 2), R.id.notif_message).trim());
    }

    @Test
    public void subscribeFromTooFewCoinsFindsBillingUnavailableAndWritesNothing() throws Exception {
        AppDriver.put("Online_WP/Prompts/p1", AppDriver.prompt("p1", "u2", "Zed", "A door", 60000));
        MainActivity main = AppDriver.signIn("me@example.com", "Me");
        String uid = AppDriver.uid();
        RecyclerView feed = main.findViewById(R.id.promptsfeed_recycler_view);
        // The last adapter position is the card of the only stored prompt.
        int card = feed.getAdapter().getItemCount() - 1;
        row(feed, card).findViewById(R.id.give_reward).performClick();
        AppDriver.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("give_coins_dialog");
        // No coins are given to this user in this test. Pressing give is refused with a subscribe
        // toast, and SubscriptionAcitivity is started.
        dialog.getDialog().findViewById(R.id.give_coints_btn).performClick();
        assertEquals("Please subscribe! :)", ShadowToast.getTextOfLatestToast());
        // Snapshot of the user's whole node, compared after the failed purchase to show nothing
        // was written.
        Object before = AppDriver.read("Online_WP/Users/" + uid);

        SubscriptionAcitivity subscribe = AppDriver.next();
        // Must come before the click so the billing library's messages reach ShadowLog.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        subscribe.findViewById(R.id.subscription_button).performClick();
        AppDriver.idle();

        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertTrue(billingUnavailable());
        // After the billing failure no further screen starts, the subscribe screen stays open, and
        // the signed-in user is still not subscribed.
        assertNull(started());
        assertFalse(subscribe.isFinishing());
        assertEquals(before, AppDriver.read("Online_WP/Users/" + uid));
        assertFalse(UserService.getInstance().getLoggedInUser().isUserSubbed());
    }

    /** True when the billing library answered that the device has no billing service. */
    private static boolean billingUnavailable() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            // Exact match on the message text: any other wording returns false.
            if (item.msg.equals("Billing service unavailable on device.")) {
                return true;
            }
        }
        return false;
    }

    /** Shows prompts in the surprise screen's card over many taps; returns their texts. */
    private static Set<String> surprises(SurpriseActivity surprise, int taps) {
        // Collects the distinct prompt texts that card position 0 shows, starting with the first
        // shown and adding one after each tap. The Set drops repeats, so its size is the number of
        // different prompts seen.
        RecyclerView card = surprise.findViewById(R.id.surprise_recyclerview);
        Set<String> shown = new HashSet<>();
        shown.add(text(row(card, 0), R.id.prompt));
        for (int i = 0; i < taps; i++) {
            surprise.findViewById(R.id.surprise_me_btn).performClick();
            shown.add(text(row(card, 0), R.id.prompt));
        }
        return shown;
    }

    @Test
    public void surpriseShowsThreePromptsForSixOpensThenSubscribeCardAndFiftyWhenSubscribed() throws Exception {
        for (int k = 1; k <= 5; k++) {
            // Written just before 2018-08-17, so older than any random time the screen picks.
            long millisAgo = System.currentTimeMillis() - SURPRISE_START + 1000L * k;
            AppDriver.put("Online_WP/Prompts/p" + k, AppDriver.prompt("p" + k, "u2", "Zed", "Prompt " + k, millisAgo));
        }
        MainActivity main = AppDriver.signIn("me@example.com", "Me");
        Set<String> newestThree = new HashSet<>(Arrays.asList("Prompt 1", "Prompt 2", "Prompt 3"));
        // Six opens give real prompts to a user who is not subscribed. The first open taps 30
        // times to see all three newest prompts, and later opens tap once and only check that what
        // they show stays within those three.
        for (int open = 1; open <= 6; open++) {
            shadowOf(main).clickMenuItem(R.id.surprise);
            SurpriseActivity surprise = AppDriver.next();
            Set<String> shown = surprises(surprise, open == 1 ? 30 : 1);
            if (open == 1) {
                assertEquals(newestThree, shown);
            } else {
                assertTrue(newestThree.containsAll(shown));
            }
        }

        shadowOf(main).clickMenuItem(R.id.surprise);
        SurpriseActivity seventh = AppDriver.next();
        RecyclerView card = seventh.findViewById(R.id.surprise_recyclerview);
        // The seventh open shows the subscribe card in place of a prompt, and a tap there gives a
        // toast and starts the confetti.
        assertTrue(text(row(card, 0), R.id.prompt).startsWith("For more surprise prompts."));
        seventh.findViewById(R.id.surprise_me_btn).performClick();
        assertEquals("Subscribe for surprise prompts! :)", ShadowToast.getTextOfLatestToast());
        assertTrue(((KonfettiView) seventh.findViewById(R.id.viewKonfetti)).isActive());
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        seventh.findViewById(R.id.subscription_button).performClick();
        AppDriver.idle();
        assertEquals("Subscribing!", ShadowToast.getTextOfLatestToast());
        assertTrue(billingUnavailable());
        String user = "Online_WP/Users/" + AppDriver.uid();
        // With no billing service, nothing is written under subs or isUserSubbed.
        assertNull(AppDriver.read(user + "/subs"));
        assertNull(AppDriver.read(user + "/isUserSubbed"));

        // A subs entry with a purchase time makes the next open treat the user as subscribed. The
        // button is hidden, and 50 taps reach all five prompts, not just the newest three.
        AppDriver.put(user + "/subs/sub1", new HashMap<>(Map.of("purchaseTime", System.currentTimeMillis())));
        shadowOf(main).clickMenuItem(R.id.surprise);
        SurpriseActivity subscribed = AppDriver.next();
        assertEquals(View.INVISIBLE, subscribed.findViewById(R.id.subscription_button).getVisibility());
        assertEquals(5, surprises(subscribed, 50).size());
    }

    @Test
    public void surpriseRetriesTimesWithNoOlderPromptsUntilOneShows() throws Exception {
        // Written late in the range, so most random times find nothing older and are retried.
        long millisAgo = (System.currentTimeMillis() - SURPRISE_START) / 100;
        AppDriver.put("Online_WP/Prompts/p1", AppDriver.prompt("p1", "u2", "Zed", "Late prompt", millisAgo));
        MainActivity main = AppDriver.signIn("me@example.com", "Me");
        shadowOf(main).clickMenuItem(R.id.surprise);
        SurpriseActivity surprise = AppDriver.next();

        assertEquals("Late prompt", text(row(surprise.findViewById(R.id.surprise_recyclerview), 0), R.id.prompt));
        // Once a prompt is shown, the most recent dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
