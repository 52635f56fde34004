/*
 * Robolectric tests of the saved-prompts screen. Each test signs in through AppDriver, opens the
 * screen from the main menu, saves the card at list position 0, and then checks the list's rows
 * against the flwp table, read straight from SQLite through DBHelper. Tests pause and resume the
 * screen before recounting rows after a save. Rows are bound by hand through the adapter rather
 * than by layout. One test counts open SQLite databases to check that binding rows and deleting a
 * row leave none open.
 */
package com.pellenex.writingprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedPromptsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from AppDriver's reset state rather than
        // whatever an earlier test left behind.
        AppDriver.reset();
    }

    /** Binds row I of the screen's list into a new holder and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(SavedPromptsActivity screen, int i) {
        RecyclerView list = screen.findViewById(R.id.saved_prompts_recyclerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is made with the row's own view type because position 0 is a card with title
        // and save views, while saved rows have delete and share views. Each call makes a new
        // holder, so two calls for the same position return separate views.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private static int rows(SavedPromptsActivity screen) {
        // The count includes the card at position 0, so saved prompts number one less: it is 1
        // before any save and 2 after the first.
        return ((RecyclerView) screen.findViewById(R.id.saved_prompts_recyclerview)).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The contents of table flwp, in saved order. */
    private static List<String> table() {
        List<String> contents = new ArrayList<>();
        // Try-with-resources closes both the cursor and the helper, so reading the table adds no
        // open database to the count that openDatabases later checks.
        try (DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
             Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT content FROM flwp ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                contents.add(cursor.getString(0));
            }
        }
        return contents;
    }

    /** How many SQLite databases are open in the app. */
    private static long openDatabases() {
        // getActiveDatabases is a non-public static method of SQLiteDatabase, reached by
        // reflection. It can list databases that are already closed, hence the isOpen filter.
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return active.stream().filter(SQLiteDatabase::isOpen).count();
    }

    /** Opens the screen from the main menu; returns its controller. */
    private static ActivityController<SavedPromptsActivity> open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.saved_prompts);
        // The menu click only records the intent. Building the activity from that same intent
        // keeps whatever extras the main screen put on it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SavedPromptsActivity> screen =
                Robolectric.buildActivity(SavedPromptsActivity.class, intent).setup();
        AppDriver.idle();
        return screen;
    }

    /** Saves the screen's first-line card; returns its line after checking its title. */
    private static String saveCard(SavedPromptsActivity screen) {
        View card = row(screen, 0);
        String line = text(card, R.id.content);
        List<String> lines = Arrays.asList(screen.getResources().getStringArray(R.array.first_line_prompts));
        assertTrue(lines.contains(line));
        // Titles count from 1: a line at index 4 of the array must show "First line: 5".
        assertEquals("First line: " + (lines.indexOf(line) + 1), text(card, R.id.title));
        card.findViewById(R.id.save).performClick();
        assertEquals("Prompt saved for later!", ShadowToast.getTextOfLatestToast());
        return line;
    }

    @Test
    public void firstLineCardSavesToListThatDeletesAndShares() throws Exception {
        MainActivity main = AppDriver.signIn("saver@example.com", "Saver");
        ActivityController<SavedPromptsActivity> first = open(main);
        // Before any save, only the card is listed.
        assertEquals(1, rows(first.get()));
        String line1 = saveCard(first.get());
        assertEquals(Arrays.asList(line1), table());
        first.pause().resume();
        assertEquals(2, rows(first.get()));
        // The saved line sits right after the card, at position 1.
        assertEquals(line1, text(row(first.get(), 1), R.id.content));

        // The screen opened again until its card shows another line.
        ActivityController<SavedPromptsActivity> second;
        do {
            second = open(main);
        } while (text(row(second.get(), 0), R.id.content).equals(line1));
        String line2 = saveCard(second.get());
        assertEquals(Arrays.asList(line1, line2), table());
        second.pause().resume();
        assertEquals(3, rows(second.get()));

        // Position 1 holds the older save, line1, so deleting it must leave only line2 in the
        // table. The count drops without a pause and resume.
        row(second.get(), 1).findViewById(R.id.delete).performClick();
        assertEquals("Prompt removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(second.get()));
        assertEquals(Arrays.asList(line2), table());
        View saved = row(second.get(), 1);
        assertEquals(line2, text(saved, R.id.content));

        saved.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in its EXTRA_INTENT extra, and the shared text
        // wraps the line in double quotes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + line2 + "\""));
    }

    @Test
    public void boundRowsLeaveNoDatabaseOpen() throws Exception {
        ActivityController<SavedPromptsActivity> screen = open(AppDriver.signIn("saver@example.com", "Saver"));
        saveCard(screen.get());
        screen.pause().resume();
        // Position 1 is bound twice, so that checking for open databases also covers a row bound
        // more than once. The third view is the one whose delete is clicked.
        List<View> bound = Arrays.asList(row(screen.get(), 0), row(screen.get(), 1), row(screen.get(), 1));
        assertEquals(0, openDatabases());
        bound.get(2).findViewById(R.id.delete).performClick();
        assertEquals(new ArrayList<String>(), table());
        assertEquals(0, openDatabases());
    }
}
