/*
 * Backs a RecyclerView that always shows exactly one card, built from a single prompt object
 * rather than a list. Each bind fills the title and content, then wires three actions. Save copies
 * the prompt into the local database through DBHelper and flags the application that new data
 * exists. Share sends the prompt text through a system chooser. Write story hands the prompt to a
 * separate companion app when it is installed, or else opens its store listing.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class FirstLinePromptAdapter extends RecyclerView.Adapter<FirstLinePromptAdapter.ViewHolder> {

    /**
     * A single prompt, not a collection; getItemCount fixes the list length at one, so every
     * position binds this same object.
     */
    private WritingPromptDAO mDataset;
    private Context mContext;

    public FirstLinePromptAdapter(WritingPromptDAO myDataset, Context mContext) {
        this.mDataset = myDataset;
        this.mContext = mContext;
    }

    /**
     * Caches the card's views once per inflated row so binding does not repeat the findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView card_title;
        public TextView card_content;
        public ImageView card_save;
        public ImageView card_share;
        private TextView card_write_story;


        public ViewHolder(View v) {
            super(v);

            card_title = (TextView) v
                    .findViewById(R.id.title);
            card_content = (TextView) v
                    .findViewById(R.id.content);
            card_save = (ImageView) v.findViewById(R.id.save);
            card_share = (ImageView) v.findViewById(R.id.share);
            card_write_story = (TextView) v.findViewById(R.id.write_story);
        }
    }

    @Override
    public FirstLinePromptAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.card_view_row, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(FirstLinePromptAdapter.ViewHolder holder, int position) {
        // Each bind makes its own helper, which the save listener captures; the database is opened
        // only for a save and closed after it.
        final DBHelper mDBHelper = new DBHelper(
                mContext);

        // The title comes from a string resource formatted with the prompt's title as its
        // argument.
        holder.card_title.setText(mContext.getString(R.string.firstlineprompt_card_title, mDataset.getTitle()));
        holder.card_content.setText(mDataset.getContent());


        holder.card_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh object is built with only the title and content copied, so the stored
                // record carries just those two values.
                WritingPromptDAO mWritingPromptDAO = new WritingPromptDAO();
                mWritingPromptDAO.setTitle(mDataset.getTitle());
                mWritingPromptDAO.setContent(mDataset.getContent());
                SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
                mDBHelper.addFirstLineWritingPrompt(mWritingPromptDAO,
                        mSqLiteDatabase);
                // The helper is closed right after the insert; setNewData(true) marks the
                // application-wide state so other screens can tell saved data has changed.
                mDBHelper.close();
                ((WritingPrompts) mContext.getApplicationContext()).setNewData(true);
                Toast.makeText(mContext, "Prompt saved for later!", Toast.LENGTH_SHORT).show();
            }

        });


        holder.card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The prompt content is wrapped in quotes inside a fixed message.
                String ShareBody = "See this amazing first line writing prompt : \n\n\""
                        + mDataset.getContent()
                        + "\" \n \nShared via app: WritingPrompts \n(Download here: https://app.example/download )";


                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Writing Prompt!");
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                shareIntent.setType("text/html");

                // createChooser shows the app picker on every share instead of reusing a
                // remembered default.
                mContext.startActivity(Intent.createChooser(shareIntent,
                        "Share the prompt!"));
            }

        });


        holder.card_write_story.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PackageManager packageManager = mContext.getPackageManager();
                // Whether the companion package is present decides between handing off the prompt
                // and sending the user to install it.
                boolean isAppInstalled = isPackageInstalled("com.pellenex.writingchallenge", packageManager);
                if (isAppInstalled) {
                    // The custom action is left for the companion app to resolve; the prompt
                    // content travels as the "promptContent" extra.
                    Intent i = new Intent("com.pellenex.writingchallenge.action");
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity,
                    // and starting an activity from a non-Activity context requires a new task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("promptContent", mDataset.getContent());
                    mContext.startActivity(i);
                } else {
                    //  Install WritingChallenge App here!
                    Toast.makeText(mContext, "Install the app to write offline.", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pellenex.writingchallenge");
                    // ACTION_VIEW on the listing link lets the system pick a handler for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }


            }

        });

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only thing that turns the result false; flags 0 asks for no extra package detail.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    @Override
    public int getItemCount() {

        return 1;
    }

}
