/*
 * Shows an admin review list of one user's stories and lets the admin approve or reject each one.
 * Each card shows the author's name, image and story age, a snippet of the story, and the adapter
 * user's email. Approve and reject open a confirmation dialog. On confirm, the code writes
 * isApproved on Stories/<stID>. Only after that write succeeds does it send an email, clear the
 * review flags, drop the story from Admin/ReportedStories and, on reject, detach the story from
 * its prompt. Binding also rewrites a positive story time as its negative, and every call that
 * needs a context uses the one captured when the first holder is created.
 */
package com.pellenex.writingprompts.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds one user's story list and that user's record. The adapter position indexes straight into
 * the list.
 */
public class AdminCardAdapterForStories extends RecyclerView.Adapter<AdminCardAdapterForStories.ViewHolder> {

    private final ArrayList<String> mPromptKeysArrayList = new ArrayList<>();
    /**
     * Taken from the map in the constructor. It is null when the map has no entry for the user ID,
     * and getItemCount treats that as an empty list.
     */
    private ArrayList<UserStories> mUserStoriesArrayList;
    /**
     * Looks up the card's views once per inflated admin_prompt_card layout, so binding only has to
     * set text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView card_content, card_date, card_share, card_delete;
        public TextView prompt_content;
        private TextView card_email;
        private TextView card_accept;
        private TextView card_edit;
        private TextView card_reject;
        private final TextView card_username;
        private final ImageView card_userImage;
        private final TextView card_message;

        public ViewHolder(View itemView) {
            super(itemView);
            prompt_content = (TextView) itemView.findViewById(R.id.prompt);
            card_userImage = (ImageView) itemView.findViewById(R.id.userImage);
            card_username = (TextView) itemView.findViewById(R.id.user_name);
            card_date = (TextView) itemView.findViewById(R.id.date_tv);
            card_email = (TextView) itemView.findViewById(R.id.email);
            card_accept = (TextView) itemView.findViewById(R.id.accept_prompt);
            card_edit = (TextView) itemView.findViewById(R.id.edit_prompt);
            card_reject = (TextView) itemView.findViewById(R.id.reject_prompt);
            card_message = (TextView) itemView.findViewById(R.id.messageTV);
        }
    }
    private final User mUser;
    private final String mUserID;
    /**
     * Set in onCreateViewHolder from the parent view. Every later bind, dialog, toast and Glide
     * call reads it.
     */
    private Context mContext;

    // Stories are looked up by user ID as the key.
    public AdminCardAdapterForStories(LinkedHashMap<String, ArrayList<UserStories>> userIDWithStories, User mUser, String mUserID) {
        super();
        this.mUser = mUser;
        this.mUserID = mUserID;
        // Only the list stored under mUserID is kept. For example, the map {"u1": [a, b]} with
        // mUserID "u1" gives two cards, and any other ID gives null and zero cards.
        mUserStoriesArrayList = userIDWithStories.get(mUserID);
    }
    private boolean isNewAdmin = false;
    /**
     * Shared by the accept and reject listeners of every card. Each click sets it just before
     * building its dialog, and the dialog takes the value as a final parameter. A later click on
     * another card therefore does not change the branch of a dialog already built.
     */
    private boolean isApproved = false;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_prompt_card, parent, false);
        ViewHolder cvh = new ViewHolder(v); //view holder
        // Captured before any bind runs, since RecyclerView creates a holder before binding it.
        mContext = parent.getContext();
        return cvh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is always below the size that getItemCount reported, so get() stays in
        // range.
        final UserStories userStory = mUserStoriesArrayList.get(position);
        // Every card shows the email of the adapter's user, not a value from the story.
        holder.card_email.setText(mUser.getUserEmail());
        holder.prompt_content.setText(userStory.getStSnip());
        holder.card_username.setText(userStory.getUserName());
        holder.card_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name opens the activity for the story's author, passing the author's
                // ID under the key "userID".
                Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                intent.putExtra("userID", userStory.getUserID());
                mContext.startActivity(intent);
            }
        });
        //Using the Glide to load images.
        Glide.with(mContext).load(userStory.getUserImageURL()).into(holder.card_userImage);

        holder.card_date.setText(userStory.getTimeDifference(userStory));
        //Approve.
        holder.card_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isApproved = true;
                // The toast appears as soon as the dialog opens, before any button is pressed. The
                // database write happens only on the positive button.
                createDialog(isApproved, mUser, userStory).show();
                Toast.makeText(mContext, "Yet to be accepted!", Toast.LENGTH_SHORT).show();
            }
        });
        //Reject.
        holder.card_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog with the delete wording; false selects the reject branch.
                isApproved = false;
                createDialog(isApproved, mUser, userStory).show();
                Toast.makeText(mContext, "Yet to be rejected!", Toast.LENGTH_SHORT).show();
            }
        });
        // Edit taps are consumed and do nothing.
        holder.card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //time change here.
        if (userStory.getTimeValue() > 0L) {
            Toast.makeText(mContext, "time " + userStory.getTimeValue(), Toast.LENGTH_SHORT).show();
            Log.i("time ", "onDataChange: " + userStory.getTimeValue());
            putNegativeTimeStampInFirebase(userStory);
        }

        // isNewAdmin starts false, and the message view is filled only when it is true.
        if (isNewAdmin) {
            holder.card_message.setText("Some message.");
        }
    }
    private void
    putNegativeTimeStampInFirebase(UserStories story)
    {
        // Negates the stored time, so 1700000000 becomes -1700000000.
        Long revTime = story.getTimeValue() * -1;
        HashMap<String, Object> timeMap = new HashMap<>();
        timeMap.put("time", revTime);

        // The map is written at Stories/<stID>/time, so the negated value lands one level down, at
        // Stories/<stID>/time/time. It replaces whatever the time node held.
        UserService.getInstance().
                getDatabaseReferenceOfChildUnderOnlineRoot("Stories")
                .child(story.getStID())
                .child("time").setValue(timeMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Fires on success and failure alike; the failure listener also logs the
                        // exception message.
                        Log.i("Time change ", "onComplete: " + task.isSuccessful());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("Time change ", "onComplete: " + e.getMessage());
                    }
                });
    }

    private
    AlertDialog
    createDialog(final boolean isApproved, final User mUser, final UserStories userStory)
    {
        // Captured once, so both branches and all their follow-up writes target the same
        // Stories/<stID> node.
        final DatabaseReference mDatabaseReference = UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(userStory.getStID());
        String msg, positiveButtonString, negativeButtonString;
        // Only the wording is chosen here. The branch that acts runs later, in the positive-button
        // handler, using the same flag.
        if (isApproved) {
            msg = "Are you sure you want to approve story?";
            positiveButtonString = "Yes, Approve it!!";
            negativeButtonString = "No, wait, don't approve it!";
        }
        else {
            msg = "Are you sure you want to delete story?";
            positiveButtonString = "Yes, nuke it!!!";
            negativeButtonString = "No, stop, don't delete it.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isApproved) {
                            // The CompletionListener receives the server result. A non-null error
                            // ends all further steps for this story after a toast.
                            mDatabaseReference.child("isApproved")
                                    .setValue(true, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                Toast.makeText(mContext, "Could NOT approve story.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The email and these follow-up writes come only once
                                            // the isApproved write has succeeded. The writes clear
                                            // the pending and reported flags so the story leaves
                                            // the review state.
                                            NewAdminForStoriesActivity.buildEmail(isApproved, mUser, userStory.getStSnip());
                                            mDatabaseReference.child("isPending").setValue(false);
                                            mDatabaseReference.child("isReported").setValue(false);
                                            Toast.makeText(mContext, "Accepted story", Toast.LENGTH_SHORT).show();
                                            removeFromAdmin(userStory.getStID());
                                        }
                                    });
                        }
                        else {
                            //rejected.
                            Log.d("tag", "onClick: " + userStory.getStID());
                            // Rejection keeps the story node but marks it as not approved.
                            mDatabaseReference.child("isApproved")
                                    .setValue(false, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                Toast.makeText(mContext, "Could NOT reject story.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Same follow-ups as approval, except that isReported
                                            // is left as it is. The story's ID is also removed
                                            // from its prompt's stories list.
                                            NewAdminForStoriesActivity.buildEmail(isApproved, mUser, userStory.getStSnip());
                                            mDatabaseReference.child("isPending").setValue(false);
                                            String promptKey = userStory.getPromptID();
                                            removeStoryIDFromUnderPrompt(userStory.getPromptID(), userStory.getStID());
                                            Toast.makeText(mContext, "Removed story.", Toast.LENGTH_SHORT).show();
                                            // Removal from the admin list is the last step in both
                                            // branches, so a failed isApproved write leaves the
                                            // story listed for review.
                                            removeFromAdmin(userStory.getStID());
                                        }
                                    });
                        }

                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without touching the database.
                        dialog.dismiss();
                    }
                });
        // Returned unshown; both callers call show() on it.
        return builder.create();
    }

    private void
    removeStoryIDFromUnderPrompt(String promptID, String storyID)
    {
        // Deletes Prompts/<promptID>/stories/<storyID>. The toast shows whether or not
        // databaseError is set.
        UserService.getInstance()
                .getDatabaseReferenceOfChildUnderOnlineRoot("Prompts")
                .child(promptID).child("stories")
                .child(storyID).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Toast.makeText(mContext, "Removed prompt from prompt reference also!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void
    removeFromAdmin(String postKey)
    {
        // Writing null deletes a child in Firebase Realtime Database. Here it removes the story's
        // entry, keyed by story ID, from Admin/ReportedStories.
        UserService.getInstance()
                .getDatabaseReferenceOfChildUnderOnlineRoot("Admin")
                .child("ReportedStories")
                .child(postKey).setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(mContext, "Removed from admin.", Toast.LENGTH_SHORT).show();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(mContext, "Could NOT remove from admin.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void
    removeStoryIDInUserInFirebase(String storyID)
    {
        // Deletes Users/<mUserID>/stories/<storyID> for the adapter's user, not the story's
        // author. The toast does not check databaseError.
        UserService.getInstance().
                getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(mUserID).child("stories")
                .child(storyID).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Toast.makeText(mContext, "Removed prompt from user reference also!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private AlertDialog
    createEditPrompAlertDialog(final Context context, UserPrompts aPrompt, final String databaseKey, int i)
    {
        // Both references point at Prompts/<key>/userPrompt; the Done handler writes through
        // promptRef.
        final DatabaseReference promptRef = UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot("Prompts/" + databaseKey + "/userPrompt");
        final DatabaseReference promptsReference =  UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot("Prompts/" + databaseKey + "/userPrompt");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        // Inflated without a parent because the dialog hosts it. The field is then prefilled with
        // the current prompt text.
        View layout = inflater.inflate(R.layout.edit_prompt_dialog, null);
        final EditText et_EditPrompt = (EditText) layout.findViewById(R.id.et_editPrompt);
        et_EditPrompt.setText(aPrompt.getUserPrompt());
        // The edit view is attached only on API 21 and later; below that, the dialog has only its
        // buttons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setView(layout);
        }
        // Not cancelable, so back presses and outside taps do not close it; one of the two buttons
        // must be used.
        builder.setCancelable(false).setPositiveButton("Done Editing!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editedPrompt = et_EditPrompt.getText().toString();
                //THE FOLLOWING IS A REALTIME FIREBASE_DATABASE VALUE.
                promptRef.setValue(editedPrompt).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(context, "Done!", Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Failed to update prompt!", Toast.LENGTH_LONG).show();
                    }
                });


            }
        }).setNegativeButton("Discard Edit.", new DialogInterface.OnClickListener() {
            // An AlertDialog closes itself after a button click, so discarding needs no code and
            // nothing is written.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }


    @Override
    public int getItemCount() {
        // A missing list yields zero rows instead of a NullPointerException.
        if (mUserStoriesArrayList != null) return mUserStoriesArrayList.size();
        else return 0;
    }
    @Override
    public long getItemId(int id) {

        // The adapter position serves as the item ID.
        return id;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. RecyclerView then reuses a holder only for the
        // same position, and each row inflates its own card.
        return position;
    }
}
