/*
 * Writes and deletes the notification entries that NotifFragment reads, each under
 * Notif/<recipient user ID>. An add is skipped when the recipient is the current user. Each entry
 * stores the sender's ID, name and image URL plus ServerValue.TIMESTAMP, which the server replaces
 * with its own time in milliseconds. Like entries are keyed by the liker's ID, so a second like
 * rewrites the same node, while comment and reply entries are keyed by comment ID, so each comment
 * gets its own entry.
 */
package com.pellenex.writingprompts.notification;

import android.content.Context;
import android.widget.Toast;

import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.comment.Comments;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class NotifHandler {


    /**
     * Writes to prompts/likes/<promptID>/<liker ID> for the prompt's author. updateChildren merges
     * the four fields, so liking again refreshes the time without adding an entry.
     */
    public static void submitPromptLikeNotifToUser(final UserService mUserService, final UserPrompts userPrompt, final Context mContext)
    {
        if(!userPrompt.getUserID().equals(mUserService.getCurrentUserID())) {
            DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userPrompt.getUserID()).child("prompts").child("likes").child(userPrompt.promptID).child(mUserService.getCurrentUserID());
            Map<String, Object> map = new HashMap<>();
            map.put("userID", mUserService.getCurrentUserID());
            map.put("userName", mUserService.getLoggedInUser().getUserName());
            map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());
            map.put("time", ServerValue.TIMESTAMP);
            ref.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
        }
    }


    /**
     * Deletes the node that submitPromptLikeNotifToUser writes. There is no self check here; for a
     * self-like that node was never written, and deleting an absent node leaves it absent.
     */
    public static void removePromptLikeNotif(UserService mUserService, UserPrompts userPrompt, final Context mContext)
    {
        DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userPrompt.getUserID()).child("prompts").child("likes").child(userPrompt.promptID).child(mUserService.getCurrentUserID());
        ref.setValue(null).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

    }


    /**
     * Same as the prompt like, but under stories/likes/<story ID>/<liker ID>, matching
     * NotifFragment's story-likes read.
     */
    public static void addStoryLikeNotif(final UserStories userStory, final UserService mUserService, final Context mContext)
    {
        if(!userStory.getUserID().equals(mUserService.getCurrentUserID())) {
            DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userStory.getUserID()).child("stories").child("likes").child(userStory.getStID()).child(mUserService.getCurrentUserID());
            Map<String, Object> map = new HashMap<>();
            map.put("userID", mUserService.getCurrentUserID());
            map.put("userName", mUserService.getLoggedInUser().getUserName());
            map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());
            map.put("time", ServerValue.TIMESTAMP);
            ref.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
        }
    }



    /**
     * Deletes the node that addStoryLikeNotif writes for this liker and story.
     */
    public static void removeStoryLikeNotif(UserStories userStory, UserService mUserService, final Context mContext)
    {
        DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userStory.getUserID()).child("stories").child("likes").child(userStory.getStID()).child(mUserService.getCurrentUserID());
        ref.setValue(null).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

    }


    /**
     * isReply picks the recipient: the parent comment's author for a reply, otherwise the story's
     * author. parentComment is only read when isReply is true, and userStories only when it is
     * false.
     */
    public static void addStoryCommentNotif(UserStories userStories, Comments mComment, UserService mUserService, final Context mContext, boolean isReply, final Comments parentComment)
    {
        if(isReply)
        {
            if(!parentComment.getUserID().equals(mUserService.getCurrentUserID())) {
                // Written as commentReplies/<parent cID>/<reply cID>, the two-level layout that
                // NotifFragment reads back into commentIDArrayList.
                DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(parentComment.getUserID()).child("commentReplies").child(parentComment.getcID()).child(mComment.getcID());
                Map<String, Object> map = new HashMap<>();
                map.put("userID", mUserService.getCurrentUserID());
                map.put("userName", mUserService.getLoggedInUser().getUserName());
                map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());
                map.put("time", ServerValue.TIMESTAMP);
                ref.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Shown only after a successful write, so replying to your own comment
                        // writes nothing and shows no toast.
                        Toast.makeText(mContext, "Submitted for reply.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        else
        {
            if(!userStories.getUserID().equals(mUserService.getCurrentUserID())) {
                // Keyed by story ID and then comment ID, so each new comment on a story makes a
                // separate entry for its author.
                DatabaseReference ref = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(userStories.getUserID()).child("stories").child("comments").child(userStories.getStID()).child(mComment.getcID());
                Map<String, Object> map = new HashMap<>();
                map.put("userID", mUserService.getCurrentUserID());
                map.put("userName", mUserService.getLoggedInUser().getUserName());
                map.put("userImageURL", mUserService.getLoggedInUser().getUserImageURL());
                map.put("time", ServerValue.TIMESTAMP);
                ref.updateChildren(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, "Submitted.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }



}
