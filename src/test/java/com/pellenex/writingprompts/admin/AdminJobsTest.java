/*
 * Robolectric tests of the admin tools. Each test seeds data under Online_WP paths through
 * AppDriver, signs in, opens the admin chooser from the main menu, enters a PIN and then drives
 * the prompt review, story review or like repair screen, reading the stored values back after each
 * action. Story review tests start a local mail server on its default port before pressing send
 * and wait for the exact number of mails. setUp first resets static fields of the feed, story list
 * and story review classes, since statics keep their values between tests in one JVM.
 */
package com.pellenex.writingprompts.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellenex.writingprompts.AppDriver;
import com.pellenex.writingprompts.FixLikesActivity;
import com.pellenex.writingprompts.MainActivity;
import com.pellenex.writingprompts.PromptsFeedFrag;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.story.ListStoriesFragment;
import com.sendgrid.standin.MailServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    @Before
    public void setUp() {
        AppDriver.reset();
        // stringBuilder is static, so unless it is emptied here it keeps its contents from one
        // test into the next.
        NewAdminForStoriesActivity.stringBuilder.setLength(0);
        // These statics outlive each activity. Resetting them keeps the paging position one test
        // reached from changing what the next test loads.
        PromptsFeedFrag.isFirstPromptLoadPending = true;
        PromptsFeedFrag.lastPostLoadedID = "";
        ListStoriesFragment.lastStoryLoadedID = "";
        ListStoriesFragment.lastStoryLoadedTimestamp = 0;
        ListStoriesFragment.isStoriesAlreadyLoading = false;
    }

    @Test
    public void chooserShowsAdminButtonsOnlyForTheRightPin() throws Exception {
        Activity chooser = openChooser(AppDriver.signIn("admin@example.com", "Admin"), "1234");
        int[] hidden = {R.id.oldAdminButton, R.id.newStoryAdminButton, R.id.newAdminButton, R.id.numberOfPromptsToLoad};
        // With the PIN "1234" all four admin views stay hidden.
        for (int id : hidden) assertEquals(View.GONE, chooser.findViewById(id).getVisibility());

        enterPin(chooser, "2006");
        for (int id : hidden) assertEquals(View.VISIBLE, chooser.findViewById(id).getVisibility());
        // The count field starts at the review screen's own default, so the first tap works.
        chooser.findViewById(R.id.oldAdminButton).performClick();
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(), review.getComponent().getClassName());
        // 10 is the count the field starts with, so the review screen gets it without the field
        // being edited.
        assertEquals(10, review.getIntExtra("promptsToLoad", 0));
        // An emptied count opens nothing and asks for a number.
        ((EditText) chooser.findViewById(R.id.numberOfPromptsToLoad)).setText("");
        chooser.findViewById(R.id.oldAdminButton).performClick();
        // A null here means no activity was started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Enter the number of prompts to load", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.newStoryAdminButton).performClick();
        assertTrue(AppDriver.next() instanceof NewAdminForStoriesActivity);
    }

    @Test
    public void reportedStoriesAreDecidedAndTheirAuthorMailed() throws Exception {
        AppDriver.putUser("u2", "Al", "al@example.com", 0);
        Map<String, Object> prompt = AppDriver.prompt("p1", "u2", "Al", "A door opens", 90000);
        // The prompt links both stories by id, so the link the later decisions keep or remove can
        // be read at prompts/p1/stories.
        prompt.put("stories", map("s1", "s1", "s2", "s2"));
        AppDriver.put("Online_WP/Prompts/p1", prompt);
        AppDriver.put("Online_WP/Stories/s1", story("s1", "The key", 60000));
        // The markup in this snippet is checked again in the mail, where it must appear escaped as
        // "&lt;b&gt;".
        AppDriver.put("Online_WP/Stories/s2", story("s2", "The lock <b>", 30000));
        MainActivity main = AppDriver.signIn("admin@example.com", "Admin");

        // The reader flags both stories from the story feed.
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_stories);
        AppDriver.idle();
        RecyclerView feed = main.findViewById(R.id.storyfeed_recyclerview);
        layout(feed);
        assertEquals(3, feed.getAdapter().getItemCount()); // the sort header, then the cards
        for (int i = 1; i <= 2; i++) {
            // The image view opens a popup menu. The report item is fired through the shadow's
            // listener because no real popup is shown under Robolectric.
            feed.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView2).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.report));
            AppDriver.idle();
        }
        assertEquals(Boolean.TRUE, AppDriver.read("Online_WP/Stories/s1/isReported"));

        Activity chooser = openChooser(main, "2006");
        chooser.findViewById(R.id.newStoryAdminButton).performClick();
        NewAdminForStoriesActivity admin = AppDriver.next();
        RecyclerView cards = admin.findViewById(R.id.to_approve_prompts_recyclerView);
        List<String> shown = texts(cards);
        assertTrue(shown.toString(), shown.contains("al@example.com"));
        assertTrue(shown.contains("The key") && shown.contains("The lock <b>"));

        // Card 0 is s1. Accepting it must clear both the pending and reported flags, set approved,
        // drop its report entry and keep the prompt's link to it.
        decide(cards, 0, R.id.accept_prompt);
        assertEquals(Boolean.FALSE, AppDriver.read("Online_WP/Stories/s1/isPending"));
        assertEquals(Boolean.FALSE, AppDriver.read("Online_WP/Stories/s1/isReported"));
        assertEquals(Boolean.TRUE, AppDriver.read("Online_WP/Stories/s1/isApproved"));
        assertNull(AppDriver.read("Online_WP/Admin/ReportedStories/s1"));
        assertEquals("s1", AppDriver.read("Online_WP/Prompts/p1/stories/s1"));

        // Rejecting s2 unlinks it from the prompt. With both reports decided, the whole
        // ReportedStories node is gone.
        decide(cards, 1, R.id.reject_prompt);
        assertNull(AppDriver.read("Online_WP/Prompts/p1/stories/s2"));
        assertEquals(Boolean.FALSE, AppDriver.read("Online_WP/Stories/s2/isApproved"));
        assertNull(AppDriver.read("Online_WP/Admin/ReportedStories"));

        // The server is started before the send click, so the mail has somewhere to arrive.
        // Stopping it in finally frees the port for later tests even when an assertion fails.
        MailServer server = new MailServer(MailServer.DEFAULT_PORT);
        try {
            admin.findViewById(R.id.sendMail_btn).performClick();
            // One mail only, since both stories belong to the same author.
            awaitMails(server, 1);
            Map<String, String> mail = server.getMails().get(0);
            assertEquals("al@example.com", mail.get("to"));
            assertEquals("Stories submitted by you have been reviewed.", mail.get("subject"));
            assertTrue(mail.get("text"), mail.get("text").contains("Your story \"The key\" is <strong>approved! </strong>"));
            assertTrue(mail.get("text").contains("Your story \"The lock &lt;b&gt;\" has been rejected."));
        } finally {
            server.stop();
        }
    }

    @Test
    public void storyReviewPagesThroughAuthorsAndSkipsDecidedStories() throws Exception {
        AppDriver.putUser("u2", "Al", "al@example.com", 0);
        AppDriver.putUser("u3", "Di", "di@example.com", 0);
        // s0 gets no isPending flag, so although it is reported it counts as decided and must not
        // be shown.
        Map<String, Object> decided = story("s0", "Old news", 90000);
        Map<String, Object> first = story("s1", "The key", 60000);
        Map<String, Object> second = story("s2", "The well", 30000);
        second.put("userID", "u3");
        first.put("isPending", true);
        second.put("isPending", true);
        // An author without a user record comes first; its story is not shown under another user.
        Map<String, Object> orphan = story("a1", "No author", 20000);
        orphan.put("userID", "u9");
        orphan.put("isPending", true);
        for (Map<String, Object> story : Arrays.asList(decided, first, second, orphan)) {
            AppDriver.put("Online_WP/Stories/" + story.get("stID"), story);
            AppDriver.put("Online_WP/Admin/ReportedStories/" + story.get("stID"), map("storyID", (String) story.get("stID"), "message", "reported"));
        }
        // A reported story that has since been deleted.
        AppDriver.put("Online_WP/Admin/ReportedStories/gone", map("storyID", "gone", "message", "reported"));
        Activity chooser = openChooser(AppDriver.signIn("admin@example.com", "Admin"), "2006");
        chooser.findViewById(R.id.newStoryAdminButton).performClick();
        NewAdminForStoriesActivity admin = AppDriver.next();
        RecyclerView cards = admin.findViewById(R.id.to_approve_prompts_recyclerView);
        List<String> shown = texts(cards);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("al@example.com", "The key")));
        // Al's page holds only s1, because s0 is skipped.
        assertEquals(1, cards.getAdapter().getItemCount());

        admin.findViewById(R.id.nextUser).performClick();
        assertTrue(texts(cards).containsAll(Arrays.asList("di@example.com", "The well")));
        admin.findViewById(R.id.nextUser).performClick();
        // At the last author, the toast is shown and the page stays on Di, as the next check
        // confirms.
        assertEquals("No user left!", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(cards).contains("di@example.com"));
        admin.findViewById(R.id.prev_btn).performClick();
        assertTrue(texts(cards).contains("al@example.com"));
        admin.findViewById(R.id.prev_btn).performClick();
        assertEquals("No user left to go back to!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachAuthorIsMailedOnlyTheirOwnResults() throws Exception {
        String[][] authors = {{"u2", "Al", "s1", "The key"}, {"u3", "Di", "s2", "The well"}, {"u4", "Bo", "s3", "The map"}};
        for (String[] a : authors) {
            AppDriver.putUser(a[0], a[1], a[1].toLowerCase() + "@example.com", 0);
            Map<String, Object> story = story(a[2], a[3], 60000);
            story.put("userID", a[0]);
            story.put("isPending", true);
            AppDriver.put("Online_WP/Stories/" + a[2], story);
            AppDriver.put("Online_WP/Admin/ReportedStories/" + a[2], map("storyID", a[2], "message", "reported"));
        }
        MainActivity main = AppDriver.signIn("admin@example.com", "Admin");
        MailServer server = new MailServer(MailServer.DEFAULT_PORT);
        try {
            // A first visit decides Al's story and is left without sending.
            openChooser(main, "2006").findViewById(R.id.newStoryAdminButton).performClick();
            NewAdminForStoriesActivity admin = AppDriver.next();
            decide(admin.findViewById(R.id.to_approve_prompts_recyclerView), 0, R.id.accept_prompt);
            admin.finish();
            // A second visit decides Di's and Bo's stories, paging between them, then sends.
            openChooser(main, "2006").findViewById(R.id.newStoryAdminButton).performClick();
            admin = AppDriver.next();
            RecyclerView cards = admin.findViewById(R.id.to_approve_prompts_recyclerView);
            // Al's story was decided on the first visit, so this visit opens on Di.
            assertTrue(texts(cards).contains("The well"));
            decide(cards, 0, R.id.reject_prompt);
            admin.findViewById(R.id.nextUser).performClick();
            decide(cards, 0, R.id.accept_prompt);
            admin.findViewById(R.id.sendMail_btn).performClick();
            // Three mails, so Al's result from the first visit, which was never sent, is mailed
            // now together with the two from this visit.
            awaitMails(server, 3);
            for (Map<String, String> mail : server.getMails()) {
                for (String[] a : authors) {
                    boolean own = mail.get("to").equals(a[1].toLowerCase() + "@example.com");
                    // For every mail and every author, the quoted title must appear exactly when
                    // the mail is addressed to that author. A mail to Di must contain "The well"
                    // and not "The key" or "The map".
                    assertEquals(mail.get("to") + " " + a[3], own, mail.get("text").contains("\"" + a[3] + "\""));
                }
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void promptReviewApprovesRejectsAndEdits() throws Exception {
        AppDriver.putUser("u2", "Al", "al@example.com", 0);
        // The user's prompt list names pNew and pMid only. The reject step checks that pMid's key,
        // k2, is removed and k1 is kept.
        AppDriver.put("Online_WP/Users/u2/userPrompts", map("k1", "pNew", "k2", "pMid"));
        String[] ids = {"pNew", "pMid", "pOld"};
        for (int i = 0; i < 3; i++) {
            Map<String, Object> prompt = AppDriver.prompt(ids[i], "u2", "Al", "Text " + ids[i], 60000L * (i + 1));
            prompt.put("isPending", true);
            AppDriver.put("Online_WP/Prompts/" + ids[i], prompt);
        }
        AppDriver.put("Online_WP/Admin/ReportedPrompts/pNew", map("promptID", "pNew", "message", "reported"));
        MainActivity main = AppDriver.signIn("admin@example.com", "Admin");
        Activity chooser = openChooser(main, "2006");
        ((EditText) chooser.findViewById(R.id.numberOfPromptsToLoad)).setText("2");
        chooser.findViewById(R.id.oldAdminButton).performClick();
        AdminActivity admin = AppDriver.next();
        RecyclerView cards = admin.findViewById(R.id.to_approve_prompts_recyclerView);
        List<String> shown = texts(cards);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertTrue(shown.contains("Text pNew") && shown.contains("Text pMid"));

        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_prompt).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et_editPrompt)).setText("A better door");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("A better door", AppDriver.read("Online_WP/Prompts/pNew/userPrompt"));

        // After pNew is accepted, its card leaves the list, so pMid moves to position 0 and the
        // reject below acts on it.
        decide(cards, 0, R.id.accept_prompt);
        assertEquals(Boolean.FALSE, AppDriver.read("Online_WP/Prompts/pNew/isPending"));
        assertNull(AppDriver.read("Online_WP/Admin/ReportedPrompts/pNew"));
        decide(cards, 0, R.id.reject_prompt);
        // Rejecting a prompt deletes its whole node rather than setting a flag.
        assertNull(AppDriver.read("Online_WP/Prompts/pMid"));
        assertEquals(map("k1", "pNew"), AppDriver.read("Online_WP/Users/u2/userPrompts"));
        assertEquals(0, cards.getAdapter().getItemCount());

        MainActivity again = AppDriver.start(new Intent(main, MainActivity.class));
        List<String> feed = texts(again.findViewById(R.id.promptsfeed_recycler_view));
        assertTrue(feed.toString(), feed.contains("A better door"));
        // pMid is deleted and pOld is still pending, so neither may reach the feed, while the
        // edited, approved pNew must.
        assertFalse(feed.contains("Text pMid") || feed.contains("Text pOld"));
    }

    @Test
    public void fixLikesRebuildsEachPromptsLikesFromTheUsers() throws Exception {
        for (String id : new String[]{"pA", "pB"}) {
            Map<String, Object> prompt = AppDriver.prompt(id, "u9", "Cy", "Text " + id, 1000);
            // Both prompts start with a like from a user who does not exist and a count of 7. The
            // repair must replace both from the users' own like lists.
            prompt.put("likes", map("ghost", "ghost"));
            prompt.put("likesCount", 7);
            AppDriver.put("Online_WP/Prompts/" + id, prompt);
        }
        AppDriver.putUser("u1", "Bo", "bo@example.com", 0);
        AppDriver.put("Online_WP/Users/u1/likes", map("pA", "pA", "pB", "pB"));
        AppDriver.putUser("u2", "Al", "al@example.com", 0);
        AppDriver.put("Online_WP/Users/u2/likes", map("pA", "pA"));

        Activity chooser = openChooser(AppDriver.signIn("admin@example.com", "Admin"), "2006");
        chooser.findViewById(R.id.newAdminButton).performClick();
        assertTrue(AppDriver.next() instanceof FixLikesActivity);

        assertEquals(map("u1", "u1", "u2", "u2"), AppDriver.read("Online_WP/Prompts/pA/likes"));
        // The rebuilt count is compared as a long: two users like pA and one likes pB.
        assertEquals(2L, AppDriver.read("Online_WP/Prompts/pA/likesCount"));
        assertEquals(map("u1", "u1"), AppDriver.read("Online_WP/Prompts/pB/likes"));
        assertEquals(1L, AppDriver.read("Online_WP/Prompts/pB/likesCount"));
        // Fields other than likes survive the rebuild.
        assertEquals("Text pA", AppDriver.read("Online_WP/Prompts/pA/userPrompt"));
    }

    private static Activity openChooser(MainActivity main, String pin) throws Exception {
        shadowOf(main).clickMenuItem(R.id.admin);
        // AppDriver.next gives the activity the menu click started.
        Activity chooser = AppDriver.next();
        assertTrue(chooser instanceof TwoAdminActivityChooser);
        enterPin(chooser, pin);
        return chooser;
    }

    private static void enterPin(Activity chooser, String pin) {
        ((EditText) chooser.findViewById(R.id.editTextTextPersonName)).setText(pin);
        chooser.findViewById(R.id.pwd_btn).performClick();
    }

    /** Waits for the stand-in mail server to hold the given number of mails, and no more. */
    private static void awaitMails(MailServer server, int count) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds until enough mails have arrived. The extra 200 ms
        // wait lets any surplus mail land, so the exact-size check below catches it.
        long end = System.currentTimeMillis() + 10000;
        while (server.getMails().size() < count && System.currentTimeMillis() < end) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(count, server.getMails().size());
    }

    /** Clicks a card's approve or reject button and confirms in its dialog. */
    private static void decide(RecyclerView cards, int position, int button) {
        // Laying the list out first gives the position an attached holder, since
        // findViewHolderForAdapterPosition returns null for positions without one.
        layout(cards);
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // The approve and reject buttons only open a confirm dialog, and the action runs when its
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static Map<String, Object> story(String id, String snip, long millisAgo) {
        Map<String, Object> story = map("stID", id, "stSnip", snip, "userID", "u2", "userName", "Al", "promptID", "p1");
        // The stored time is negated: with the clock at 1,000,000 and millisAgo at 60000, time is
        // -940000. Sorting ascending on it therefore puts the most recent story first.
        story.put("time", Collections.singletonMap("time", millisAgo - System.currentTimeMillis()));
        // Stories start approved and not pending. Tests add isPending where a story should still
        // need a decision.
        story.put("isApproved", true);
        return story;
    }

    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in key-value pairs, and a repeated key keeps its last value. An odd
        // count throws on the unpaired last key.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void layout(RecyclerView list) {
        // A fixed size of 1000 by 5000 pixels, measured exactly, makes RecyclerView create and
        // attach holders for the cards these tests check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /** The texts of every card the list shows. */
    private static List<String> texts(RecyclerView list) {
        layout(list);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons and edit fields are TextViews too, so their labels and contents are collected
        // along with the card text, depth first.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
