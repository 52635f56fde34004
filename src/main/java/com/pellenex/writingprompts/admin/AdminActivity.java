/*
 * Lets an admin review pending prompts. onCreate wires a RecyclerView to an adapter that reads
 * pendingPrompts, then one query fetches Prompts ordered by time and fills that list with pending
 * entries up to a limit. Each card's accept, reject and edit buttons open dialogs that write to
 * the database, and only when a write succeeds does the callback change pendingPrompts, notify the
 * adapter and refresh the count text. Approving sets isApproved then clears isPending, rejecting
 * removes the prompt and its IDs under the author, and both delete the prompt's report.
 */
package com.pellenex.writingprompts.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.user.UserService;

import java.util.ArrayList;

/**
 * Prompt review ("old admin"): lists the newest pending prompts, as many as the "promptsToLoad"
 * extra asks for, and lets the admin approve, reject or edit each one.
 */
public class AdminActivity extends AppCompatActivity {
    /**
     * Used when the launching intent carries no promptsToLoad extra.
     */
    private static final int DEFAULT_PROMPTS_TO_LOAD = 10;
    /**
     * The adapter reads this list directly; the query fills it once and each approve or reject
     * removes one entry.
     */
    private final ArrayList<UserPrompts> pendingPrompts = new ArrayList<>();
    private final AdminCardAdapterForPrompts mAdapter = new AdminCardAdapterForPrompts();
    private UserService mUserService;
    private TextView statusTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        // The layout's user paging and mail buttons belong to the story review.
        findViewById(R.id.admin_story_buttons).setVisibility(View.GONE);
        statusTV = findViewById(R.id.textView3);
        RecyclerView promptRecyclerView = findViewById(R.id.to_approve_prompts_recyclerView);
        promptRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        promptRecyclerView.setAdapter(mAdapter);

        mUserService = UserService.getInstance();
        getPendingPrompts(getIntent().getIntExtra("promptsToLoad", DEFAULT_PROMPTS_TO_LOAD));
    }

    /**
     * time/time holds the negated post time, so ascending order walks from the newest prompt.
     */
    private void getPendingPrompts(final int promptsToLoad) {
        // The whole Prompts node is fetched and filtered here. With a limit of 2 and three pending
        // prompts stored at times -300, -200 and -100, the loop keeps the -300 and -200 ones, the
        // two newest, and stops.
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").orderByChild("time/time")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot promptSnapshot : snapshot.getChildren()) {
                    // Checked before each child, so a limit of 0 or less keeps nothing.
                    if (pendingPrompts.size() >= promptsToLoad) break;
                    UserPrompts userPrompt = promptSnapshot.getValue(UserPrompts.class);
                    // Entries without text or time are skipped, since the card shows both and
                    // getTimeValue needs time; approved ones have isPending false.
                    if (userPrompt != null && userPrompt.getUserPrompt() != null
                            && userPrompt.getTime() != null && userPrompt.getisPending()) {
                        // The ID comes from the node key, which promptRef and the report cleanup
                        // need.
                        userPrompt.setPromptID(promptSnapshot.getKey());
                        pendingPrompts.add(userPrompt);
                    }
                }
                mAdapter.notifyDataSetChanged();
                showStatus();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the list stays empty and the count text is not set.
                Toast.makeText(AdminActivity.this, "Could not load prompts: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called after each list change, so the count matches the rows.
     */
    private void showStatus() {
        statusTV.setText(pendingPrompts.size() + " prompts waiting for review");
    }

    /**
     * Points at Prompts/<promptID>; the prompt must have its ID set, as the query does for every
     * listed one.
     */
    private DatabaseReference promptRef(UserPrompts userPrompt) {
        return mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPrompt.getPromptID());
    }

    /**
     * Builds, but does not show, the confirm dialog for approving (isApproved true) or rejecting a
     * prompt. Approving clears isPending, which is what the feed filters on; rejecting deletes the
     * prompt and its entry under the author's userPrompts. Both clear the prompt's report.
     */
    private AlertDialog createDialog(final boolean isApproved, final UserPrompts userPrompt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isApproved ? "Are you sure you want to approve prompt?" : "Are you sure you want to delete prompt?")
                .setPositiveButton(isApproved ? "Yes, Approve it!!" : "Yes, nuke it!!!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final DatabaseReference ref = promptRef(userPrompt);
                        // Both branches share this completion listener, so local changes happen
                        // only after the first write succeeds.
                        DatabaseReference.CompletionListener onDecided = new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // On failure the card stays and nothing else is written.
                                if (databaseError != null) {
                                    Toast.makeText(AdminActivity.this, "Failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (isApproved) {
                                    // Written only once isApproved is stored; its own result is
                                    // not awaited.
                                    ref.child("isPending").setValue(false);
                                } else {
                                    // The prompt node is already gone, so the author's profile
                                    // entries are removed next.
                                    removePromptIDFromAuthor(userPrompt);
                                }
                                removeFromAdmin(userPrompt.getPromptID());
                                // UserPrompts keeps Object's equals, so this removes the same
                                // object the card was bound to.
                                pendingPrompts.remove(userPrompt);
                                mAdapter.notifyDataSetChanged();
                                showStatus();
                                Toast.makeText(AdminActivity.this, isApproved ? "Accepted prompt" : "Removed prompt.", Toast.LENGTH_SHORT).show();
                            }
                        };
                        // removeValue deletes the whole prompt node, its stories and coins
                        // children included.
                        if (isApproved) ref.child("isApproved").setValue(true, onDecided);
                        else ref.removeValue(onDecided);
                    }
                })
                .setNegativeButton(isApproved ? "No, wait, don't approve it!" : "No, stop, don't delete it.", null);
        return builder.create();
    }

    /**
     * Users/<authorID>/userPrompts maps a profile key to the prompt ID; drops the entries that
     * hold this prompt.
     */
    private void removePromptIDFromAuthor(final UserPrompts userPrompt) {
        // Without an author ID there is no profile to clean.
        if (userPrompt.getUserID() == null) return;
        final DatabaseReference userPromptsRef = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(userPrompt.getUserID()).child("userPrompts");
        userPromptsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot entry : snapshot.getChildren()) {
                    // String.valueOf compares any stored value as text, and every matching entry
                    // is removed, so duplicates go too.
                    if (userPrompt.getPromptID().equals(String.valueOf(entry.getValue()))) {
                        userPromptsRef.child(entry.getKey()).removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Reports are keyed by prompt ID (CardOptionsHandler.reportPrompt); null deletes the node.
     */
    private void removeFromAdmin(String promptID) {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Admin").child("ReportedPrompts")
                .child(promptID).setValue(null);
    }

    private AlertDialog createEditPromptDialog(final UserPrompts userPrompt) {
        // Inflated with no parent because the dialog supplies the window.
        View layout = LayoutInflater.from(this).inflate(R.layout.edit_prompt_dialog, null);
        final EditText etEditPrompt = layout.findViewById(R.id.et_editPrompt);
        etEditPrompt.setText(userPrompt.getUserPrompt());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only Done Editing or Discard Edit closes it.
        builder.setView(layout).setCancelable(false)
                .setPositiveButton("Done Editing!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String editedPrompt = etEditPrompt.getText().toString();
                        // Only the userPrompt child is written, so approval state and other fields
                        // stay; the local copy changes after success, so the card never shows text
                        // that failed to save.
                        promptRef(userPrompt).child("userPrompt").setValue(editedPrompt, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Toast.makeText(AdminActivity.this, "Failed to update prompt!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                userPrompt.setUserPrompt(editedPrompt);
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(AdminActivity.this, "Done!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton("Discard Edit.", null);
        return builder.create();
    }

    class AdminCardAdapterForPrompts extends RecyclerView.Adapter<AdminCardAdapterForPrompts.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per holder so binding does not search the view tree again.
             */
            final TextView card_content, card_username, card_date, card_accept, card_reject, card_edit;
            final ImageView card_userImage;

            ViewHolder(View itemView) {
                super(itemView);
                card_content = itemView.findViewById(R.id.prompt);
                card_username = itemView.findViewById(R.id.user_name);
                card_date = itemView.findViewById(R.id.date_tv);
                card_userImage = itemView.findViewById(R.id.userImage);
                card_accept = itemView.findViewById(R.id.accept_prompt);
                card_reject = itemView.findViewById(R.id.reject_prompt);
                card_edit = itemView.findViewById(R.id.edit_prompt);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the card itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_prompt_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The prompt is captured per bind and the listeners are set again each time, so a
            // recycled holder acts on its current prompt.
            final UserPrompts userPrompt = pendingPrompts.get(position);
            holder.card_content.setText(userPrompt.getUserPrompt());
            holder.card_username.setText(userPrompt.getUserName());
            // Passes the prompt to its own getTimeDifference, which reads that prompt's negated
            // time.
            holder.card_date.setText(userPrompt.getTimeDifference(userPrompt));
            Glide.with(AdminActivity.this).load(userPrompt.getUserImageURL()).into(holder.card_userImage);
            holder.card_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createDialog(true, userPrompt).show();
                }
            });
            holder.card_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createDialog(false, userPrompt).show();
                }
            });
            holder.card_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createEditPromptDialog(userPrompt).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows pendingPrompts, so removals show once notifyDataSetChanged runs.
            return pendingPrompts.size();
        }
    }
}
