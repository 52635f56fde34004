/*
 * Exercises story and comment features end to end from MainActivity: writing and editing a story
 * from a prompt card, listing a prompt's stories, sorting the story feed, and reading, liking,
 * reporting and sharing a story. It also covers commenting and replying. Seeded stories go through
 * the story helper, which uploads the text to Firebase Storage, reads back its download URL and
 * writes the record at Stories/<id> plus a link under its prompt, so screens that fetch the text
 * find it. The row helper lays a list out tall enough to bind its rows before one is taken, and
 * texts reads each row's first matching TextView. Results of asynchronous work are checked only
 * after AppDriver.idle().
 */
package com.pellenex.writingprompts.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pellenex.writingprompts.AppDriver;
import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.MainActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.comment.CommentActivity;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Story and comment jobs, each run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {
    /**
     * Root of every database path the tests read or write.
     */
    private static final String DB = "Online_WP/";
    /**
     * This text has 22 words, so it passes the check that refuses stories under 20 words.
     */
    private static final String LONG = "The lighthouse keeper counted the ships every night, "
            + "and every night one more ship came home than had ever left the harbour.";

    @Before
    public void setUp() {
        AppDriver.reset();
        // The loading flag is static, so it is cleared here or a value from an earlier test would
        // carry over. Every test also gets the author u2, named Bo.
        ListStoriesFragment.isStoriesAlreadyLoading = false;
        AppDriver.putUser("u2", "Bo", "bo@example.com", 0);
    }

    @Test
    public void writeStoryFromPromptCardThenEditIt() throws Exception {
        AppDriver.put(DB + "Prompts/p1", AppDriver.prompt("p1", "u2", "Bo", "A ship returns", 1000));
        MainActivity main = AppDriver.signIn("ada@example.com", "Ada");
        // Row 0 of the prompt feed is the sort row, so row 1 is p1's card; its write button opens
        // WriteStoryActivity.
        row(main.findViewById(R.id.promptsfeed_recycler_view), 1).findViewById(R.id.write_story).performClick();
        WriteStoryActivity write = AppDriver.next();
        ((EditText) write.findViewById(R.id.editor)).setText("Too short.");
        // "Too short." is two words, so saving only toasts and writes nothing.
        shadowOf(write).clickMenuItem(R.id.save_story);
        assertEquals("Please write a longer story! At least 20 words.", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.editor)).setText(LONG);
        // A valid save finishes the activity and dismisses the progress dialog once the idle lets
        // the writes complete.
        shadowOf(write).clickMenuItem(R.id.save_story);
        AppDriver.idle();
        assertTrue(write.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String uid = AppDriver.uid();
        // The reader's stories node is keyed by prompt id and holds stID, the generated key of the
        // story record.
        Map<?, ?> mine = (Map<?, ?>) AppDriver.read(DB + "Users/" + uid + "/stories/p1");
        String key = (String) mine.get("stID");
        Map<?, ?> story = (Map<?, ?>) AppDriver.read(DB + "Stories/" + key);
        assertEquals(uid, story.get("userID"));
        assertEquals("p1", story.get("promptID"));
        assertEquals(LONG, story.get("stSnip"));
        // The story time is stored as a negative number inside a nested map.
        assertTrue((Long) ((Map<?, ?>) story.get("time")).get("time") < 0);
        // The prompt links the story by key, with the key also stored as the value.
        assertEquals(key, AppDriver.read(DB + "Prompts/p1/stories/" + key));
        // The text is fetched back from storage through the stored stURL, proving the upload
        // matches.
        assertEquals(LONG, download((String) story.get("stURL")));

        // Writing again on the same prompt loads the saved story into the editor. Saving must
        // overwrite it in place: still one story, the same time, and new text at the first save's
        // URL.
        row(main.findViewById(R.id.promptsfeed_recycler_view), 1).findViewById(R.id.write_story).performClick();
        write = AppDriver.next();
        EditText editor = write.findViewById(R.id.editor);
        assertEquals(LONG, editor.getText().toString());
        editor.setText(LONG + "\n\nThe end.");
        shadowOf(write).clickMenuItem(R.id.save_story);
        AppDriver.idle();
        assertEquals(1, ((Map<?, ?>) AppDriver.read(DB + "Stories")).size());
        assertEquals(story.get("time"), AppDriver.read(DB + "Stories/" + key + "/time"));
        assertEquals(LONG + "\n\nThe end.", download((String) story.get("stURL")));

        // Reopened unchanged, its paragraphs match the saved copy, so Back leaves without asking.
        row(main.findViewById(R.id.promptsfeed_recycler_view), 1).findViewById(R.id.write_story).performClick();
        write = AppDriver.next();
        // The reopened text matches what was saved, so Back finishes at once instead of asking.
        write.onBackPressed();
        assertTrue(write.isFinishing());
    }

    @Test
    public void storiesUnderAPromptListThatPromptsStories() throws Exception {
        // p1 links two stories and p2 none. p2 is 5000 ms old and p1 1000 ms, so p1 binds to row 1
        // and p2 to row 2.
        Map<String, Object> p1 = AppDriver.prompt("p1", "u2", "Bo", "A ship returns", 1000);
        p1.put("stories", map("s1", "s1", "s2", "s2"));
        AppDriver.put(DB + "Prompts/p1", p1);
        AppDriver.put(DB + "Prompts/p2", AppDriver.prompt("p2", "u2", "Bo", "An empty shore", 5000));
        story("s1", "p1", "u2", "First tale of the ship.", 100, 0);
        story("s2", "p1", "u2", "Second tale of the ship.", 200, 0);
        MainActivity main = AppDriver.signIn("ada@example.com", "Ada");
        RecyclerView feed = main.findViewById(R.id.promptsfeed_recycler_view);

        // The genre label opens that prompt's list. Rows give story text when present, else prompt
        // text, and the sets are compared because this test fixes no story order.
        row(feed, 1).findViewById(R.id.genre_tv).performClick();
        Activity list = AppDriver.next();
        assertEquals(new HashSet<>(Arrays.asList("A ship returns", "First tale of the ship....",
                        "Second tale of the ship....")),
                new HashSet<>(texts(list.findViewById(R.id.promptsfeed_recycler_view), R.id.story, R.id.prompt)));

        // A prompt with no stories lists its own text and then a message row, in that order.
        row(feed, 2).findViewById(R.id.genre_tv).performClick();
        list = AppDriver.next();
        assertEquals(Arrays.asList("An empty shore", "No stories here, yet. Maybe write one?"),
                texts(list.findViewById(R.id.promptsfeed_recycler_view), R.id.story, R.id.prompt));
    }

    @Test
    public void storyFeedNewestFirstThenMostLikedAndBack() throws Exception {
        // An empty feed toasts, hides its progress bar and has no story rows.
        MainActivity main = storiesTab();
        assertEquals("All caught up!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.horizontal_progress_bar).getVisibility());
        assertEquals(new ArrayList<String>(), feed(main));

        // Stories are seeded as (age, likes): s1 (30 s, 9), s2 (20 s, 5), s3 (10 s, 1). Newest
        // first gives s3, s2, s1, while most liked gives s1, s2, s3, so the two orders are exact
        // reverses.
        putPrompt();
        story("s1", "p1", "u2", "Old and loved", 30000, 9);
        story("s2", "p1", "u2", "Middle and liked", 20000, 5);
        story("s3", "p1", "u2", "New and ignored", 10000, 1);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Going to prompts and back, then tapping stories again, rebuilds the feed so it loads the
        // stories seeded above.
        nav.setSelectedItemId(R.id.nav_prompts);
        nav.setSelectedItemId(R.id.nav_stories);
        nav.setSelectedItemId(R.id.nav_stories); // tapped again: a new story feed replaces this one
        AppDriver.idle();
        assertEquals(Arrays.asList("New and ignored...", "Middle and liked...", "Old and loved..."), feed(main));

        // Sorting by votes orders by likesCount 9, 5, 1; switching back to most recent restores
        // the time order.
        sortBy(main, R.id.most_upvoted);
        assertEquals(Arrays.asList("Old and loved...", "Middle and liked...", "New and ignored..."), feed(main));

        sortBy(main, R.id.most_recent);
        assertEquals(Arrays.asList("New and ignored...", "Middle and liked...", "Old and loved..."), feed(main));
    }

    @Test
    public void openStoryReadsTextFromStorageAndLikesAndUnlikes() throws Exception {
        putPrompt();
        story("s1", "p1", "u2", LONG, 1000, 0);
        // The story text is downloaded from storage; the dialog shown while it loads must be
        // dismissed afterwards.
        ShowStoryActivity show = openFirstStory();
        assertEquals(LONG, ((TextView) show.findViewById(R.id.story)).getText().toString());
        assertEquals("A ship returns", ((TextView) show.findViewById(R.id.prompt)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String uid = AppDriver.uid();
        // A first tap likes the story: likesCount becomes 1, the like is recorded on the story and
        // the reader, and the author u2 gets a notification with the reader's name.
        show.findViewById(R.id.story_star_button).performClick();
        AppDriver.idle();
        assertEquals(1L, AppDriver.read(DB + "Stories/s1/likesCount"));
        assertEquals(uid, AppDriver.read(DB + "Stories/s1/likes/" + uid));
        assertEquals("s1", AppDriver.read(DB + "Users/" + uid + "/likedStories/s1"));
        assertEquals("Ada", AppDriver.read(DB + "Notif/u2/stories/likes/s1/" + uid + "/userName"));
        assertEquals("1", ((TextView) show.findViewById(R.id.story_likesCount)).getText().toString());

        // A second tap undoes every write; nodes whose last child is removed read as null.
        show.findViewById(R.id.story_star_button).performClick();
        AppDriver.idle();
        assertEquals(0L, AppDriver.read(DB + "Stories/s1/likesCount"));
        assertNull(AppDriver.read(DB + "Stories/s1/likes"));
        assertNull(AppDriver.read(DB + "Users/" + uid + "/likedStories"));
        assertNull(AppDriver.read(DB + "Notif/u2/stories/likes"));
    }

    @Test
    public void reportStoryFromCardFlagsItAndLeavesTheFeed() throws Exception {
        putPrompt();
        // s1 is 1000 ms old and s2 2000 ms, so s1 binds to row 1, just after the sort row.
        story("s1", "p1", "u2", "Rude tale", 1000, 0);
        story("s2", "p1", "u2", "Kind tale", 2000, 0);
        MainActivity main = storiesTab();
        row(main.findViewById(R.id.storyfeed_recyclerview), 1).findViewById(R.id.imageView2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the report item, standing in for a tap on
        // the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.report));
        AppDriver.idle();
        assertEquals("Reported!", ShadowToast.getTextOfLatestToast());
        // Reporting records the story for admins and marks it reported, pending and not approved.
        assertEquals("s1", AppDriver.read(DB + "Admin/ReportedStories/s1/storyID"));
        assertEquals(true, AppDriver.read(DB + "Stories/s1/isReported"));
        assertEquals(true, AppDriver.read(DB + "Stories/s1/isPending"));
        assertEquals(false, AppDriver.read(DB + "Stories/s1/isApproved"));

        // Reloading the feed must drop the reported story and keep only s2.
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.nav_prompts);
        nav.setSelectedItemId(R.id.nav_stories);
        AppDriver.idle();
        assertEquals(Arrays.asList("Kind tale..."), feed(main));
    }

    @Test
    public void shareStorySendsTextWithItsLink() throws Exception {
        putPrompt();
        story("s1", "p1", "u2", "Shared tale", 1000, 0);
        MainActivity main = storiesTab();
        // Sharing starts its intent through the application context, so the started activity is
        // read from there.
        row(main.findViewById(R.id.storyfeed_recyclerview), 1).findViewById(R.id.share).performClick();
        AppDriver.idle();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain a link ending in the story id; the text itself is the
        // failure message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.storyshare.example/stories/s1"));
    }

    @Test
    public void replyNotificationOpensSnippetWithRepliesInReplyMode() throws Exception {
        MainActivity main = AppDriver.signIn("ada@example.com", "Ada");
        String uid = AppDriver.uid();
        putPrompt();
        // The reader owns story s1 and comment c1; Bo's reply r1 is linked under c1, and the
        // reader has a reply notification for c1/r1.
        story("s1", "p1", uid, "My own tale", 1000, 0);
        comment("c1", "s1", uid, "Ada", "Thanks for reading!");
        comment("r1", "s1", "u2", "Bo", "Loved it.");
        AppDriver.put(DB + "Comments/c1/replies/r1", "r1");
        AppDriver.put(DB + "Notif/" + uid + "/commentReplies/c1/r1",
                map("userID", "u2", "userName", "Bo", "time", 5L));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_notifications);
        AppDriver.idle();
        // Row 0 of the notifications list opens the snippet screen, which shows the story, c1 and
        // its replies, with the input set to reply to Bo.
        row(main.findViewById(R.id.notif_recylerview), 0).findViewById(R.id.notif_layout).performClick();
        ShowStorySnippetActivity snippet = AppDriver.next();
        assertEquals("My own tale", ((TextView) snippet.findViewById(R.id.story)).getText().toString());
        RecyclerView replies = snippet.findViewById(R.id.comments_recyclerview);
        assertEquals(Arrays.asList("Thanks for reading!", "Loved it."), texts(replies, R.id.comment_text));
        EditText edit = snippet.findViewById(R.id.messageEditText);
        assertEquals("Reply to Bo", edit.getHint().toString());

        // The answer is stored under r1's replies, the comment being answered rather than c1, and
        // Bo is notified under that reply.
        edit.setText("Glad you did.");
        snippet.findViewById(R.id.sendButton).performClick();
        AppDriver.idle();
        String rid = only(AppDriver.read(DB + "Comments/r1/replies"));
        assertEquals("Glad you did.", AppDriver.read(DB + "Comments/" + rid + "/cText"));
        assertEquals("Ada", AppDriver.read(DB + "Notif/u2/commentReplies/r1/" + rid + "/userName"));
        // The reply list now shows the new reply as a third row.
        assertEquals(3, texts(replies, R.id.comment_text).size());

        // Signed out, the like button sends the reader to login.
        FirebaseAuth.getInstance().signOut();
        // With no signed-in user, the like button starts LoginActivity instead of liking.
        snippet.findViewById(R.id.star_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentOnStoryThenReadAllComments() throws Exception {
        putPrompt();
        story("s1", "p1", "u2", LONG, 1000, 0);
        ShowStoryActivity show = openFirstStory();
        EditText edit = show.findViewById(R.id.messageEditText);
        View send = show.findViewById(R.id.sendButton);
        // With no comments yet, "read more" only toasts.
        show.findViewById(R.id.read_more_comments).performClick();
        assertEquals("No comments here. Maybe write one?", ShadowToast.getTextOfLatestToast());
        send.performClick();
        assertEquals("Can't submit blank comment. Please write one!", ShadowToast.getTextOfLatestToast());
        // Builds a string of 201 'x' characters, which is refused as too long; the check below
        // confirms that neither refused send wrote a comment.
        edit.setText(new String(new char[201]).replace('\0', 'x'));
        send.performClick();
        assertEquals("Please write a shorter comment.", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.read(DB + "Comments"));

        // A valid comment writes its record under Comments, its key under the story and the user,
        // and a notification for the story's author u2, then clears the input.
        edit.setText("A fine tale.");
        send.performClick();
        AppDriver.idle();
        String uid = AppDriver.uid();
        String cid = only(AppDriver.read(DB + "Stories/s1/comments"));
        assertEquals("A fine tale.", AppDriver.read(DB + "Comments/" + cid + "/cText"));
        assertEquals(uid, AppDriver.read(DB + "Comments/" + cid + "/userID"));
        assertEquals(cid, AppDriver.read(DB + "Users/" + uid + "/comments/" + cid));
        assertEquals("Ada", AppDriver.read(DB + "Notif/u2/stories/comments/s1/" + cid + "/userName"));
        assertEquals("", edit.getText().toString());

        // Now that a comment exists, "read more" opens CommentActivity listing it.
        show.findViewById(R.id.read_more_comments).performClick();
        CommentActivity all = AppDriver.next();
        assertEquals(Arrays.asList("A fine tale."), texts(all.findViewById(R.id.comments_recyclerview), R.id.comment_text));
    }

    @Test
    public void replyToCommentLandsInParentsRepliesAndNotifiesItsAuthor() throws Exception {
        ShowStoryActivity show = openStoryWithComment();
        // The reply link on c1's row opens CommentActivity for that comment.
        row(show.findViewById(R.id.comments_recyclerview), 0).findViewById(R.id.replyTV).performClick();
        CommentActivity reply = AppDriver.next();
        ((EditText) reply.findViewById(R.id.messageEditText)).setText("Many!");
        reply.findViewById(R.id.sendButton).performClick();
        AppDriver.idle();

        // The reply copies c1's storyID and is linked from the user. It must not be added to the
        // story's own comment list, which still holds only c1, and c1's author u2 is notified.
        String uid = AppDriver.uid();
        String rid = only(AppDriver.read(DB + "Comments/c1/replies"));
        assertEquals("Many!", AppDriver.read(DB + "Comments/" + rid + "/cText"));
        assertEquals("s1", AppDriver.read(DB + "Comments/" + rid + "/storyID"));
        assertEquals(rid, AppDriver.read(DB + "Users/" + uid + "/comments/" + rid));
        assertEquals(Arrays.asList("c1"), new ArrayList<>(((Map<?, ?>) AppDriver.read(DB + "Stories/s1/comments")).keySet()));
        assertEquals("Ada", AppDriver.read(DB + "Notif/u2/commentReplies/c1/" + rid + "/userName"));
        assertEquals(Arrays.asList("Any thoughts?", "Many!"),
                texts(reply.findViewById(R.id.comments_recyclerview), R.id.comment_text));

        show.findViewById(R.id.read_more_comments).performClick();
        CommentActivity all = AppDriver.next();
        // The full comment list labels c1's replies with their count, here 1.
        TextView seeReplies = row(all.findViewById(R.id.comments_recyclerview), 0).findViewById(R.id.see_replies);
        assertEquals("See replies (1)", seeReplies.getText().toString());
        seeReplies.performClick();
        CommentActivity replies = AppDriver.next();
        assertEquals(Arrays.asList("Any thoughts?", "Many!"),
                texts(replies.findViewById(R.id.comments_recyclerview), R.id.comment_text));
    }

    @Test
    public void repliesScrolledIntoCardsUsedBeforeKeepTheirReplyActions() throws Exception {
        ShowStoryActivity show = openStoryWithComment();
        // Twelve replies, r0 to r11, all by Bo, are linked under c1.
        for (int i = 0; i < 12; i++) {
            comment("r" + i, "s1", "u2", "Bo", "Reply " + i);
            AppDriver.put(DB + "Comments/c1/replies/r" + i, "r" + i);
        }
        show.findViewById(R.id.read_more_comments).performClick();
        row(AppDriver.<CommentActivity>next().findViewById(R.id.comments_recyclerview), 0)
                .findViewById(R.id.see_replies).performClick();
        RecyclerView replies = AppDriver.<CommentActivity>next().findViewById(R.id.comments_recyclerview);
        // A short screen scrolled down binds replies into cards that showed the original comment.
        replies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // A 1000 px tall list scrolled 60 times by 200 px (12,000 px in all) rebinds replies into
        // recycled cards, including the one first bound for c1.
        replies.layout(0, 0, 1080, 1000);
        for (int step = 0; step < 60; step++) {
            replies.scrollBy(0, 200);
        }
        // Every card still on screen must show both the reply link and the see-replies link.
        for (int i = 0; i < replies.getChildCount(); i++) {
            View card = replies.getChildAt(i);
            assertEquals(View.VISIBLE, card.findViewById(R.id.replyTV).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.see_replies).getVisibility());
        }
    }

    @Test
    public void storyFeedShowsStoriesWithoutAPromptAndNoOtherStorysPrompt() throws Exception {
        putPrompt();
        // s1 to s8 are 1000 × i ms old, so newest first lists s1 through s8 in order.
        for (int i = 1; i <= 8; i++) {
            story("s" + i, "p1", "u2", "Tale " + i, 1000 * i, 0);
        }
        // The last story of the first page has no prompt ID; the oldest story's prompt is gone.
        AppDriver.put(DB + "Stories/s3/promptID", null);
        // A prompt id with no prompt record behind it.
        AppDriver.put(DB + "Stories/s8/promptID", "gone");
        MainActivity main = storiesTab();
        // All eight stories are listed, even the one without a prompt id and the one whose prompt
        // is missing.
        assertEquals(Arrays.asList("Tale 1...", "Tale 2...", "Tale 3...", "Tale 4...", "Tale 5...", "Tale 6...",
                "Tale 7...", "Tale 8..."), feed(main));
        RecyclerView list = main.findViewById(R.id.storyfeed_recyclerview);
        // A short screen scrolled to the end binds the oldest story into a card used before.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        // Scrolling 20,000 px on a 1200 px list reaches the end and binds s8 into a card used
        // before.
        list.scrollBy(0, 20000);
        // Position 8 is s8, because position 0 is the sort row.
        View last = list.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Tale 8...", ((TextView) last.findViewById(R.id.story)).getText().toString());
        // The prompt text must be empty, not the prompt left over from the card's earlier story.
        assertEquals("", ((TextView) last.findViewById(R.id.promptTV)).getText().toString());
    }

    @Test
    public void ownProfileStoriesTabShowsStoriesWhenTheLastIsPending() throws Exception {
        MainActivity main = AppDriver.signIn("ada@example.com", "Ada");
        String uid = AppDriver.uid();
        putPrompt();
        AppDriver.put(DB + "Prompts/p2", AppDriver.prompt("p2", "u2", "Bo", "A dark shore", 2000));
        // s1 is pending and sits under p1; s2 is shown and sits under p2.
        story("s1", "p1", uid, "Pending tale", 1000, 0);
        story("s2", "p2", uid, "Shown tale", 2000, 0);
        AppDriver.put(DB + "Stories/s1/isPending", true);
        // Listed by prompt ID in descending order, so the pending story comes last.
        AppDriver.put(DB + "Users/" + uid + "/stories/p1", map("stID", "s1"));
        AppDriver.put(DB + "Users/" + uid + "/stories/p2", map("stID", "s2"));
        shadowOf(main).clickMenuItem(R.id.my_profile);
        PromptsBySpecificUserActivity profile = AppDriver.next();
        View page = null;
        // The loop keeps the last stories-page fragment found.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListOfStoriesUnderAUserFragment) {
                page = fragment.getView();
            }
        }
        // Only the story that is not pending is listed, and the progress bar is hidden once
        // loading ends.
        assertEquals(Arrays.asList("Shown tale..."), texts(page.findViewById(R.id.list_stories_recycler_view), R.id.story));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.horizontal_progress_bar).getVisibility());
    }

    // ---- helpers ----

    private static MainActivity storiesTab() throws Exception {
        // Signs in, switches to the stories tab and idles so the feed has loaded.
        MainActivity main = AppDriver.signIn("ada@example.com", "Ada");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_stories);
        AppDriver.idle();
        return main;
    }

    /** Bo's story s1 with his comment c1, opened from the story feed. */
    private static ShowStoryActivity openStoryWithComment() throws Exception {
        putPrompt();
        story("s1", "p1", "u2", LONG, 1000, 0);
        comment("c1", "s1", "u2", "Bo", "Any thoughts?");
        // Linking c1 under the story makes it appear in the story's comment list.
        AppDriver.put(DB + "Stories/s1/comments/c1", "c1");
        return openFirstStory();
    }

    /** The first story of the story feed, opened to be read in full. */
    private static ShowStoryActivity openFirstStory() throws Exception {
        MainActivity main = storiesTab();
        // Row 0 of the story feed is the sort row, so row 1 is the newest story.
        row(main.findViewById(R.id.storyfeed_recyclerview), 1).findViewById(R.id.read_full_story).performClick();
        return AppDriver.next();
    }

    private static void sortBy(MainActivity main, int radioId) {
        // The sort spinner sits in row 0 and opens the sort dialog on a touch-down event.
        View spinner = row(main.findViewById(R.id.storyfeed_recyclerview), 0).findViewById(R.id.sort_spinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppDriver.idle();
        // The sort dialog is a framework DialogFragment, so it is found through
        // getFragmentManager, not the support manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment)
                main.getFragmentManager().findFragmentByTag("fragment_sort_options");
        ((RadioGroup) dialog.getView().findViewById(R.id.radioGroup)).check(radioId);
        AppDriver.idle();
    }

    private static List<String> feed(MainActivity main) {
        // Story text of each row in the story feed, read through the texts helper below.
        return texts(main.findViewById(R.id.storyfeed_recyclerview), R.id.story);
    }

    private static void putPrompt() {
        // Bo's prompt p1, 1000 ms old, used by most of the story tests.
        AppDriver.put(DB + "Prompts/p1", AppDriver.prompt("p1", "u2", "Bo", "A ship returns", 1000));
    }

    /** A story as the app stores it: its text in storage, its record and its prompt's link. */
    private static void story(String id, String pid, String uid, String text, long millisAgo, int likes) {
        // The text is uploaded to stories/<uid>/<id>. The idle after the upload lets it finish
        // before the download URL is asked for.
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("stories/" + uid + "/" + id);
        ref.putStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        AppDriver.idle();
        final String[] url = new String[1];
        // The one-element array lets the lambda store the URL; if the listener never runs, stURL
        // is stored as null.
        ref.getDownloadUrl().addOnSuccessListener(uri -> url[0] = uri.toString());
        AppDriver.idle();
        // The author name is always "Bo" whatever uid is given. time is millisAgo minus now: with
        // now = N, a 1000 ms old story gets 1000 − N and a 30,000 ms old one 30,000 − N. Newer
        // stories therefore get lower values, and an ascending order is newest first.
        Map<String, Object> story = map("stID", id, "promptID", pid, "userID", uid, "userName", "Bo",
                "stSnip", text, "stURL", url[0], "likesCount", likes, "isReported", false,
                "time", map("time", millisAgo - System.currentTimeMillis()));
        AppDriver.put(DB + "Stories/" + id, story);
        // The prompt links the story by id, as the app's own save does.
        AppDriver.put(DB + "Prompts/" + pid + "/stories/" + id, id);
    }

    private static void comment(String cid, String storyID, String uid, String name, String text) {
        // Comments use the same negative-time convention, with the time set to minus the current
        // time.
        AppDriver.put(DB + "Comments/" + cid, map("cID", cid, "storyID", storyID, "userID", uid,
                "userName", name, "cText", text, "time", map("time", -System.currentTimeMillis())));
    }

    private static String download(String url) {
        final String[] text = new String[1];
        // Reads at most 1 << 20 = 1,048,576 bytes; returns null if the read has not succeeded by
        // the end of the idle.
        FirebaseStorage.getInstance().getReferenceFromUrl(url).getBytes(1 << 20)
                .addOnSuccessListener(bytes -> text[0] = new String(bytes, StandardCharsets.UTF_8));
        AppDriver.idle();
        return text[0];
    }

    private static String only(Object node) {
        Map<?, ?> map = (Map<?, ?>) node;
        // Asserts that the node has exactly one child and returns that child's key, which is how
        // generated keys are found.
        assertEquals(1, map.size());
        return (String) map.keySet().iterator().next();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; an odd count would index past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Lays the list out tall enough for every row (loading what that asks for) and returns a row. */
    private static View row(RecyclerView list, int position) {
        // The list is laid out at 20,000 px so every row can bind. The idle after the first pass
        // lets loads started by binding finish, and the second pass lays out any rows they added.
        // The requested position must be among the laid-out rows.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            if (pass == 0) {
                AppDriver.idle();
            }
        }
        
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the first of the views found in each row, row by row. */
    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Row 0 goes through row() to do the layout; the other rows are taken from that
            // layout.
            View row = i == 0 ? row(list, 0) : list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : ids) {
                // The first id whose view is a TextView wins: with ids (story, prompt), a row
                // holding both gives only its story text.
                if (row.findViewById(id) instanceof TextView) {
                    out.add(((TextView) row.findViewById(id)).getText().toString());
                    break;
                }
            }
        }
        return out;
    }
}
