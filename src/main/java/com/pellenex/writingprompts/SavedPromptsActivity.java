/*
 * Lists a first-line prompt picked at random when the screen is created, followed by the
 * first-line prompts saved in the local database, joined into one RecyclerView through a
 * ConcatAdapter. The saved part is rebuilt on resume only when the application's newData flag is
 * set.
 */
package com.pellenex.writingprompts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

/**
 * One list: a first-line prompt card picked at random from first_line_prompts, then the
 * first-line prompts saved on the device. The saved ones are read again on resume after a save.
 */
public class SavedPromptsActivity extends AppCompatActivity {

    private RecyclerView savedPromptsRecyclerView;
    private FirstLinePromptAdapter firstLinePromptAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_prompts);

        String[] firstLines = getResources().getStringArray(R.array.first_line_prompts);
        int i = new Random().nextInt(firstLines.length);
        WritingPromptDAO firstLinePrompt = new WritingPromptDAO();
        // The title is the 1-based position in the array: an i of 0 gives "1".
        firstLinePrompt.setTitle(String.valueOf(i + 1));
        firstLinePrompt.setContent(firstLines[i]);
        // Kept in a field and reused by each rebuild, so the random line does not change when the
        // saved list refreshes.
        firstLinePromptAdapter = new FirstLinePromptAdapter(firstLinePrompt, this);

        savedPromptsRecyclerView = findViewById(R.id.saved_prompts_recyclerview);
        savedPromptsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        showSavedPrompts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WritingPrompts app = (WritingPrompts) getApplication();
        if (app.isNewData()) {
            // Cleared before reloading, so one save causes one refresh.
            app.setNewData(false);
            showSavedPrompts();
        }
    }

    private void showSavedPrompts() {
        DBHelper mDBHelper = new DBHelper(this);
        ArrayList<WritingPromptDAO> savedPrompts = mDBHelper.getFirstLineWritingPrompts(mDBHelper.getReadableDatabase());
        // The rows are already in the list, so the helper is closed before the adapter is built.
        mDBHelper.close();
        SavedPromptAdapter savedPromptAdapter = new SavedPromptAdapter(savedPrompts, this,
                DBContract.DBEntry.FLWP_TABLE_NAME);
        savedPromptsRecyclerView.setAdapter(new ConcatAdapter(firstLinePromptAdapter, savedPromptAdapter));
    }
}
