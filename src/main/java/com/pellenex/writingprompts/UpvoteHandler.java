/*
 * Keeps the like (upvote) state of prompt and story cards in step with the Firebase Realtime
 * Database. Each tap first flips the local model and restyles the card at once, then runs a chain:
 * read the current user's marker under the item's likes node, adjust the shared likesCount with a
 * transaction, and only after that commits write or delete the per-user markers and the author's
 * notification entry. If the transaction reports an error, the card is flipped back so the screen
 * matches the stored state. Prompt and story flows are parallel copies that differ in database
 * roots, the user-side key and how the rollback is done.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;

import java.util.HashMap;
import java.util.Map;

public class UpvoteHandler {

    /**
     * Passed as the listener argument into the prompt check, add and remove methods; the prompt
     * error paths restore the card through this class's own upvoteHandlerUpdateUI.
     */
    PromptUpvoteListener mPromptUpvoteListener;
    StoryUpvoteListener storyUpvoteListener;

    /**
     * Toggles the like optimistically. For example, isLiked true with promptLikeCount 5 becomes
     * false with 4 and the text turns plain before any network call. The database work then runs
     * asynchronously, and an error there reverses this change.
     */
    public void handleUserUpvote(Context context, final UserPrompts userPrompts, TextView card_upvote, LikeButton card_likeButton, int like_side_textColor, int like_accent_textColor) {
        if (userPrompts.isLiked) {
            userPrompts.isLiked = false;
            userPrompts.promptLikeCount = userPrompts.promptLikeCount - 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompts.promptLikeCount) + "");
            card_upvote.setTextColor(like_side_textColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);
            checkAndRemoveUpvote(context, userPrompts.getPromptID(), userPrompts, mPromptUpvoteListener, card_upvote, card_likeButton, like_accent_textColor, like_side_textColor);
        } else {
            userPrompts.isLiked = true;
            userPrompts.promptLikeCount = userPrompts.promptLikeCount + 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompts.promptLikeCount) + "");
            card_upvote.setTextColor(like_accent_textColor);
            card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);
            checkAndAddUpvote(context, userPrompts.getPromptID(), userPrompts.promptLikeCount, userPrompts, mPromptUpvoteListener, card_upvote, card_likeButton, like_accent_textColor, like_side_textColor);
        }
    }

    /**
     * Adds a like only if the user's marker at Prompts/<promptID>/likes/<userID> is absent. If it
     * already exists, nothing is written and the card keeps its optimistic state. The likeCount
     * argument is not read here.
     */
    public void checkAndAddUpvote(final Context mContext, final String promptID, final long likeCount, final UserPrompts userPrompt, final PromptUpvoteListener mPromptUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton, final int like_accentColor, final int like_sideColor) {
        final UserService mUserService = UserService.getInstance();
        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(promptID)
                .child("likes")
                .child(mUserService.getCurrentUserID());

        // Reads once and detaches, so a later change to the marker does not trigger another add.
        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    addUpvoteToFirebase(mContext, promptID, userPrompt, mPromptUpvoteListener, card_upvote, card_likeButton, like_accentColor, like_sideColor);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Increments likesCount first and writes the per-user markers only after that commit. On a
     * failed commit, no marker is written and the card is toggled back.
     */
    public void addUpvoteToFirebase(final Context mContext, final String promptID, final UserPrompts userPrompt, final PromptUpvoteListener mPromptUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton, final int like_accentColor, final int like_sideColor) {
        final UserService mUserService = UserService.getInstance();
        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(promptID);
        DatabaseReference mDatabaseReferenceCount = mDatabaseReference.child("likesCount");

        mDatabaseReferenceCount.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Firebase may call this several times under contention, so it only derives the
                // new value from mutableData. An absent count starts at 1, and a stored 7 becomes
                // 8. The cast requires the stored count to be a whole number.
                Long likes = 0L;
                if (mutableData.getValue() != null) {
                    likes = (Long) mutableData.getValue() + 1;
                } else {
                    likes = 1L;
                }
                mutableData.setValue(likes);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // The UI was already flipped to liked in handleUserUpvote. Calling
                // upvoteHandlerUpdateUI flips it back, for example 6 back to 5.
                if (databaseError != null) {
                    Toast.makeText(mContext, "Some error occurred.",Toast.LENGTH_SHORT).show();
                    upvoteHandlerUpdateUI(userPrompt, card_upvote, card_likeButton, like_accentColor, like_sideColor);
                } else {
                    // Records the like in two places: the user ID under the prompt's likes node,
                    // and the prompt ID under the user's likes node in the users root named by a
                    // string resource. Both writes are fire-and-forget.
                    mDatabaseReference.child("likes").child(mUserService.getCurrentUserID()).setValue(mUserService.getCurrentUserID());
                    mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(mContext.getResources().getString(R.string.users_node_firebase)).child(mUserService.getCurrentUserID()).child("likes").child(promptID).setValue(promptID);
                    submitPromptLikeNotifToUser(mUserService, userPrompt, mContext);
                }
            }
        });
    }

    /**
     * Mirror of checkAndAddUpvote: the count is decremented only when the user's marker exists.
     * This stops a second unlike from lowering likesCount twice.
     */
    public void checkAndRemoveUpvote(final Context mContext, final String promptID, final UserPrompts userPrompt, final PromptUpvoteListener mPromptUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton, final int like_accentColor, final int like_sideColor) {
        final UserService mUserService = UserService.getInstance();
        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(promptID)
                .child("likes")
                .child(mUserService.getCurrentUserID());

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the marker is already gone, nothing is written and the optimistic un-like
                // stays on screen.
                if (dataSnapshot.exists()) {
                    removeUpvoteFromFirebase(mContext, promptID, userPrompt, mPromptUpvoteListener, card_upvote, card_likeButton, like_accentColor, like_sideColor);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Decrements likesCount in a transaction, then deletes both like markers and the author's
     * notification. An error instead restores the liked look on the card.
     */
    public void removeUpvoteFromFirebase(final Context mContext, final String promptID, final UserPrompts userPrompt, final PromptUpvoteListener mPromptUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton, final int like_accentColor, final int like_sideColor) {
        final UserService mUserService = UserService.getInstance();
        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(promptID);
        DatabaseReference mPromptsDatabaseReferenceCount = mDatabaseReference.child("likesCount");

        mPromptsDatabaseReferenceCount.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Same retry-safe pattern as the increment. A stored 7 becomes 6.
                Long likes = 0L;
                if (mutableData.getValue() != null) {
                    likes = (Long) mutableData.getValue() - 1;
                } else {
                    likes = -1L;
                }
                mutableData.setValue(likes);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Reverses the optimistic un-like from handleUserUpvote, turning isLiked back to
                // true and adding one back to promptLikeCount.
                if (databaseError != null) {
                    Toast.makeText(mContext, "Some error occurred.",Toast.LENGTH_SHORT).show();
                    upvoteHandlerUpdateUI(userPrompt, card_upvote, card_likeButton, like_accentColor, like_sideColor);
                } else {
                    // The removals run only after the count commits, so markers and count change
                    // together in the success case.
                    mDatabaseReference.child("likes").child(mUserService.getCurrentUserID()).removeValue();
                    mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(mContext.getResources().getString(R.string.users_node_firebase)).child(mUserService.getCurrentUserID()).child("likes").child(promptID).removeValue();
                    removePromptLikeNotif(mUserService, userPrompt, mContext);
                }
            }
        });
    }

    /**
     * Notifies the prompt's author unless the liker is the author.
     */
    private void submitPromptLikeNotifToUser(final UserService mUserService, UserPrompts userPrompt, final Context mContext) {
        //Upload Notification
        if (!userPrompt.getUserID().equals(mUserService.getCurrentUserID())) {
            // The entry is keyed by the liker's ID under Notif/<author>/prompts/likes/<promptID>.
            // A repeated like by the same user overwrites one entry rather than adding another.
            DatabaseReference mDatabaseReferenceNotif = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userPrompt.getUserID()).child("prompts").child("likes").child(userPrompt.promptID).child(mUserService.getCurrentUserID());
            final Map<String, Object> map = new HashMap<>();
            map.put("userID", mUserService.getCurrentUserID());

            map.put("userName", mUserService.getLoggedInUser().getUserName());
            map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());

            // A placeholder the server replaces with its own clock at write time.
            map.put("time", ServerValue.TIMESTAMP);

            // updateChildren merges these fields into the node. The success callback is empty, so
            // failures are not reported.
            mDatabaseReferenceNotif.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
        }
    }

    /**
     * Deletes the liker's notification entry by writing null at the same path used by
     * submitPromptLikeNotifToUser. There is no author check here, unlike the submit side.
     */
    private void removePromptLikeNotif(final UserService mUserService, final UserPrompts userPrompt, final Context mContext) {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userPrompt.getUserID()).child("prompts").child("likes").child(userPrompt.promptID).child(mUserService.getCurrentUserID()).setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
    }

    /**
     * Story version of handleUserUpvote. Rollback here goes through the caller-supplied
     * StoryUpvoteListener, not a method of this class, so the caller must pass a non-null listener
     * or the error path throws.
     */
    public void handleUserStoryUpvote(Context context, final UserStories userStories, final UserService mUserService, TextView card_upvote, LikeButton card_likeButton, int like_side_textColor, int like_accent_textColor, StoryUpvoteListener mStoryUpvoteListener) {

        if (userStories.isLiked) {
            userStories.isLiked = false;
            userStories.storyLikeCount = userStories.storyLikeCount - 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userStories.storyLikeCount) + "");
            card_upvote.setTextColor(like_side_textColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);

            // Starts the removal chain after the local un-like; the listener is carried along for
            // a possible rollback.
            checkAndRemoveUpvoteInStory(mUserService, context, userStories.getStID(), userStories, mStoryUpvoteListener, card_upvote, card_likeButton);
        } else {
            userStories.isLiked = true;
            userStories.storyLikeCount = userStories.storyLikeCount + 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userStories.storyLikeCount) + "");
            card_upvote.setTextColor(like_accent_textColor);
            card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);

            checkAndAddUpvoteInStory(mUserService, context, userStories.getStID(), userStories, mStoryUpvoteListener, card_upvote, card_likeButton);
        }
    }

    /**
     * Checks Stories/<storyID>/likes/<userID> and adds the like only when the marker is absent.
     */
    public void checkAndAddUpvoteInStory(final UserService mUserService, final Context mContext, final String storyID, final UserStories userStory, final StoryUpvoteListener mStoryUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton) {
        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(storyID)
                .child("likes")
                .child(mUserService.getCurrentUserID());

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    addUpvoteToStoryInFirebase(mUserService, mContext, storyID, userStory, mStoryUpvoteListener, card_upvote, card_likeButton);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the story like notification under Notif/<author>/stories/likes/<storyID>/<liker>. It
     * is skipped when the liker is the story's author.
     */
    private void addStoryLikeNotif(final UserStories userStory, final UserService mUserService, final Context context) {

        if (!userStory.getUserID().equals(mUserService.getCurrentUserID())) {
            DatabaseReference mDatabaseReferenceNotif = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userStory.getUserID()).child("stories").child("likes").child(userStory.getStID()).child(mUserService.getCurrentUserID());
            final Map<String, Object> map = new HashMap<>();
            map.put("userID", mUserService.getCurrentUserID());
            // Name and image are added only when a logged-in user object is available. Without
            // one, the entry holds just userID and time.
            if (mUserService.getLoggedInUser()!=null)
            {
                map.put("userName", mUserService.getLoggedInUser().getUserName());
                map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());
            }
            map.put("time", ServerValue.TIMESTAMP);

            mDatabaseReferenceNotif.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
        }
    }

    /**
     * Same transaction-then-markers sequence as addUpvoteToFirebase, under the Stories root.
     */
    public void addUpvoteToStoryInFirebase(final UserService mUserService, final Context mContext, final String storyID, final UserStories userStory, final StoryUpvoteListener mStoryUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton) {
        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(storyID);
        DatabaseReference mPromptsDatabaseReferenceCount = mDatabaseReference.child("likesCount");

        mPromptsDatabaseReferenceCount.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long likes = 0L;
                if (mutableData.getValue() != null) {
                    likes = (Long) mutableData.getValue() + 1;
                } else {
                    likes = 1L;
                }
                mutableData.setValue(likes);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    Toast.makeText(mContext, "Some error occurred.",Toast.LENGTH_SHORT).show();
                    // Hands the rollback to the listener, which gets no color arguments and so
                    // must restyle the card itself.
                    mStoryUpvoteListener.upvoteHandlerUpdateUI(userStory, card_upvote, card_likeButton);
                } else {
                    mDatabaseReference.child("likes").child(mUserService.getCurrentUserID()).setValue(mUserService.getCurrentUserID());
                    // Story likes are recorded under the user's likedStories key, separate from
                    // the likes key used for prompts.
                    mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(mContext.getResources().getString(R.string.users_node_firebase)).child(mUserService.getCurrentUserID()).child("likedStories").child(storyID).setValue(storyID);
                    // As in the prompt flow, the author is notified only once the count commits.
                    addStoryLikeNotif(userStory, mUserService, mContext);
                }
            }
        });
    }


    /**
     * Removes a story like only when the user's marker exists, so a repeated unlike cannot lower
     * likesCount again.
     */
    public void checkAndRemoveUpvoteInStory(final UserService mUserService, final Context mContext, final String storyID, final UserStories userStory, final StoryUpvoteListener mStoryUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton) {

        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(storyID)
                .child("likes")
                .child(mUserService.getCurrentUserID());

        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    removeUpvoteFromStoryInFirebase(mUserService, mContext, storyID, userStory, mStoryUpvoteListener, card_upvote, card_likeButton);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Decrements the story's likesCount, then deletes the markers and the notification. An error
     * makes the listener restore the card.
     */
    public void removeUpvoteFromStoryInFirebase(final UserService mUserService, final Context mContext, final String storyID, final UserStories userStory, final StoryUpvoteListener mStoryUpvoteListener, final TextView card_upvote, final LikeButton card_likeButton) {
        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(storyID);
        DatabaseReference mPromptsDatabaseReferenceCount = mDatabaseReference.child("likesCount");

        mPromptsDatabaseReferenceCount.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long likes = 0L;
                if (mutableData.getValue() != null) {
                    likes = (Long) mutableData.getValue() - 1;
                } else {
                    likes = -1L;
                }
                mutableData.setValue(likes);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    Toast.makeText(mContext, "Some error occurred.",Toast.LENGTH_SHORT).show();
                    // The listener must undo the optimistic un-like made in handleUserStoryUpvote.
                    mStoryUpvoteListener.upvoteHandlerUpdateUI(userStory, card_upvote, card_likeButton);
                } else {
                    mDatabaseReference.child("likes").child(mUserService.getCurrentUserID()).removeValue();
                    // Clears the likedStories entry that addUpvoteToStoryInFirebase wrote.
                    mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(mContext.getResources().getString(R.string.users_node_firebase)).child(mUserService.getCurrentUserID()).child("likedStories").child(storyID).removeValue();
                    removeStoryLikeNotif(userStory, mUserService, mContext);
                }
            }
        });
    }

    /**
     * Deletes the liker's entry under the story author's notifications by writing null at that
     * path.
     */
    private void removeStoryLikeNotif(final UserStories userStory, final UserService mUserService, final Context context) {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userStory.getUserID()).child("stories").child("likes").child(userStory.getStID()).child(mUserService.getCurrentUserID()).setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
    }

    /**
     * Only renders the card from the model's current isLiked and promptLikeCount, for example when
     * binding a card. Unlike upvoteHandlerUpdateUI, it does not change the model.
     */
    public void setLikeButtonColor(UserPrompts userPrompts, TextView card_upvote, LikeButton card_likeButton, int like_accentColor, int like_sideColor) {

        if (userPrompts.isLiked) {
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompts.promptLikeCount) + "");
            card_likeButton.setLiked(true);
            card_upvote.setTextColor(like_accentColor);
            card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);
        } else {
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompts.promptLikeCount) + "");
            card_likeButton.setLiked(false);
            card_upvote.setTextColor(like_sideColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);
        }
    }
    /**
     * Renders a story card from its stored state without toggling.
     */
    public void setLikeButtonColorForStory(UserStories userStory, TextView card_upvote, LikeButton card_likeButton, int like_accentColor, int like_sideColor) {

        // storyLikeCount is reset from likesCount on every bind, so any local plus or minus one
        // from handleUserStoryUpvote is replaced when the card is bound again.
        userStory.storyLikeCount = userStory.likesCount;
        if (userStory.isLiked) {
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userStory.storyLikeCount) + "");
            card_likeButton.setLiked(true);
            card_upvote.setTextColor(like_accentColor);
            card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);

        } else {
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userStory.storyLikeCount) + "");
            card_likeButton.setLiked(false);
            card_upvote.setTextColor(like_sideColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Inverts the prompt's state and restyles the card, including the LikeButton. It undoes the
     * optimistic toggle when a transaction fails. For example, isLiked false with 5 becomes true
     * with 6.
     */
    public void upvoteHandlerUpdateUI(UserPrompts userPrompt, TextView card_upvote, LikeButton card_likeButton, int like_accentColor, int like_sideColor) {
        // The branch reads the state left by handleUserUpvote, so each call exactly reverses one
        // earlier toggle.
        if (userPrompt.isLiked) {
            userPrompt.isLiked = false;
            userPrompt.promptLikeCount = userPrompt.promptLikeCount - 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompt.promptLikeCount) + "");
            card_upvote.setTextColor(like_sideColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);
            card_likeButton.setLiked(false);
        } else {
            userPrompt.isLiked = true;
            userPrompt.promptLikeCount = userPrompt.promptLikeCount + 1;
            card_upvote.setText(LikeHandler.getLikeInTextFrom(userPrompt.promptLikeCount) + "");
            card_upvote.setTextColor(like_accentColor);
            card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);
            card_likeButton.setLiked(true);
        }
    }


    /**
     * Callback for restoring a prompt card after a failed write.
     */
    public interface PromptUpvoteListener {
        void upvoteHandlerUpdateUI(UserPrompts userPrompt, TextView card_upvote, LikeButton card_likeButton);
    }

    /**
     * Callback used by the story add and remove paths to roll a card back after a failed
     * transaction.
     */
    public interface StoryUpvoteListener {
        void upvoteHandlerUpdateUI(UserStories userStory, TextView card_upvote, LikeButton card_likeButton);
    }
}
