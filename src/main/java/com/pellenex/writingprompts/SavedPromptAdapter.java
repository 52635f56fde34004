/*
 * Shows saved prompts in a RecyclerView as cards, each with a title built from a string resource,
 * the prompt text, and delete, share and write-story actions. The table name passed in picks the
 * variant: "wp" uses the writing-prompt title and removal, and any other value uses the first-line
 * ones. Delete removes the row through DBHelper by title and then from the backing list. Share
 * sends the text through a chooser. Write-story hands the text to a companion package if it is
 * installed, or opens its store page otherwise.
 */
package com.pellenex.writingprompts;

import android.app.ProgressDialog;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SavedPromptAdapter extends RecyclerView.Adapter<SavedPromptAdapter.ViewHolder> {
    /**
     * Held by reference, so removals from the cards also shrink the list the caller passed in.
     */
    private ArrayList<WritingPromptDAO> mDataset;
    private Context mContext;
    private String TABLE_NAME = "wp";
    /**
     * One value for all cards. The first bind of a non-"wp" adapter switches it to the first-line
     * wording, and it is never switched back.
     */
    private String sharePromptText = "writing";
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView card_title;
        public TextView card_content;
        public ImageView card_delete;
        public ImageView card_share;
        private final TextView card_write_story;


        public ViewHolder(View v) {
            super(v);
            card_title = v.findViewById(R.id.title);
            card_content = v.findViewById(R.id.content);
            card_delete = v.findViewById(R.id.delete);
            card_share = v.findViewById(R.id.share);
            card_write_story = v.findViewById(R.id.write_story);
        }
    }

    public SavedPromptAdapter(ArrayList<WritingPromptDAO> myDataset, Context context, String tableName) {
        mDataset = myDataset;
        mContext = context;
        TABLE_NAME = tableName;
    }

    @NonNull
    @Override
    public SavedPromptAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_prompt_card_view_row, parent, false);
        SavedPromptAdapter.ViewHolder vh = new SavedPromptAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The delete listener captures this helper; it opens the database only for a delete and
        // closes it after.
        final DBHelper mDBHelper = new DBHelper(mContext);
        if (TABLE_NAME.equals("wp")) {
            holder.card_title.setText(mContext.getString(R.string.card_title, mDataset.get(position).getTitle()));
        } else {
            sharePromptText = "first line writing";
            holder.card_title.setText(mContext.getString(R.string.firstlineprompt_card_title, mDataset.get(position).getTitle()));
        }
        holder.card_content.setText(mDataset.get(position).getContent());
        holder.card_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up while the delete runs synchronously on the main thread.
                ProgressDialog p = new ProgressDialog(mContext);
                p.show();
                SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
                if (TABLE_NAME.equals("wp")) {
                    // Removal goes by the prompt's title rather than by its position.
                    mDBHelper.removeWritingPrompt(mDataset.get(position).getTitle(), mSqLiteDatabase);
                } else {
                    mDBHelper.removeFirstLineWritingPrompt(mDataset.get(position).getTitle(), mSqLiteDatabase);
                }
                // Closed before the list changes, so each delete opens and closes its own
                // connection.
                mDBHelper.close();
                mDataset.remove(position);
                notifyItemRemoved(position);
                // Rebinds from the removed index onward so later cards capture their shifted
                // positions. Example: removing item 2 of 5 leaves 4, and the cards now at 2 and 3
                // get listeners for those indices.
                notifyItemRangeChanged(position, mDataset.size());
                p.dismiss();
                Toast.makeText(mContext, "Prompt removed!", Toast.LENGTH_SHORT).show();
            }
        });
        holder.card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wording comes from sharePromptText, so first-line cards say "first line
                // writing prompt".
                String shareText = "See this amazing " + sharePromptText + " prompt :\n\n" +
                        "\"" + mDataset.get(position).getContent() + "\" \n" +
                        " \nShared via app: WritingPrompts \n" +
                        "(Download here: https://goo.gl/yojsHx )";

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Writing Prompt!");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/html");
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share the prompt!"));
            }
        });

        holder.card_write_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PackageManager pm = mContext.getPackageManager();
                String packageName = "com.pellenex.writingchallenge";
                // If the package is installed, an implicit intent with its custom action carries
                // the text as "promptContent". FLAG_ACTIVITY_NEW_TASK lets it start even from a
                // non-Activity context.
                if (isPackageInstalled(packageName, pm)) {
                    Intent intent = new Intent("com.pellenex.writingchallenge.action");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("promptContent", mDataset.get(position).getContent());
                    mContext.startActivity(intent);

                } else {
                    // Without the package, a toast is shown and an ACTION_VIEW intent opens its
                    // store listing.
                    Toast.makeText(mContext, "Install the app to write offline.", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pellenex.writingchallenge");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which maps to
     * false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
