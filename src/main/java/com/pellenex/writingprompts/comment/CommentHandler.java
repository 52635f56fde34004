package com.pellenex.writingprompts.comment;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.notification.NotifHandler;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes story comments. A comment lives at Comments/<cID>; its ID is also kept at
 * Users/<author>/comments/<cID>, and at Stories/<storyID>/comments/<cID> for a comment on the
 * story or at Comments/<parent cID>/replies/<cID> for a reply. Every result goes back to the
 * context passed in, which must be a CommentEventHandler.
 */
public class CommentHandler {

    public interface CommentEventHandler {
        /** The story's comment IDs, newest first; empty when there are none. */
        void gotCommentIDs(ArrayList<String> commentIDs);

        /** The comments that were asked for, in the order of their IDs. */
        void setUpCommentUI(ArrayList<Comments> comments);

        /** After a submit: whether it was stored, and the comment that was sent. */
        void handleCommentSubmissionEvent(boolean isSubmitted, Comments comment);

        /** Called by the implementing screens themselves when their send button is tapped. */
        void handleSendCommentButtonEvent();
    }

    public static void getCommentIDs(Context context, UserService userService, String storyID) {
        final CommentEventHandler handler = (CommentEventHandler) context;
        userService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories").child(storyID).child("comments")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Keys are pushed in time order, so reversing lists the newest first.
                        ArrayList<String> commentIDs = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            commentIDs.add(child.getValue().toString());
                        }
                        Collections.reverse(commentIDs);
                        handler.gotCommentIDs(commentIDs);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        handler.gotCommentIDs(new ArrayList<String>());
                    }
                });
    }

    /** Loads only the first of the IDs, for a preview. */
    public static void getOneComment(Context context, UserService userService, ArrayList<String> commentIDs) {
        getComments(context, userService, new ArrayList<>(commentIDs.subList(0, Math.min(1, commentIDs.size()))));
    }

    /**
     * Reads every comment, then reports them all at once in the order of the IDs. A comment that
     * no longer exists, or whose read fails, is left out.
     */
    public static void getComments(Context context, UserService userService, final ArrayList<String> commentIDs) {
        final CommentEventHandler handler = (CommentEventHandler) context;
        final Comments[] found = new Comments[commentIDs.size()];
        final int[] answered = {0};
        if (commentIDs.isEmpty()) {
            handler.setUpCommentUI(new ArrayList<Comments>());
        }
        for (int i = 0; i < commentIDs.size(); i++) {
            final int index = i;
            userService.getDatabaseReferenceOfChildUnderOnlineRoot("Comments").child(commentIDs.get(i))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            found[index] = dataSnapshot.getValue(Comments.class);
                            answered();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            answered();
                        }

                        private void answered() {
                            answered[0]++;
                            if (answered[0] == found.length) {
                                ArrayList<Comments> comments = new ArrayList<>();
                                for (Comments comment : found) {
                                    if (comment != null) comments.add(comment);
                                }
                                handler.setUpCommentUI(comments);
                            }
                        }
                    });
        }
    }

    /**
     * Stores the comment and its ID links in one update, then notifies the story's author (or,
     * for a reply, the parent comment's author) and reports to the context. story may be null for
     * a reply, whose story is then the parent's.
     */
    public static void submitCommentToFirebase(String text, UserStories story, String userID, User user, final Context context, final boolean isReply, final Comments parentComment) {
        final CommentEventHandler handler = (CommentEventHandler) context;
        final UserService userService = UserService.getInstance();
        // NotifHandler takes the sender's name and image from the signed-in user, which the
        // screens may not have cached yet; the user passed in is that user's record.
        if (userService.getLoggedInUser() == null) userService.setLoggedInUser(user);

        String cID = userService.getDatabaseReferenceOfChildUnderOnlineRoot("Comments").push().getKey();
        final Comments comment = new Comments();
        comment.setcID(cID);
        comment.setcText(text);
        comment.setUserID(userID);
        comment.setUserName(user.getUserName());
        comment.setUserImageURL(user.getUserImageURL());
        comment.setStoryID(story != null ? story.getStID() : parentComment.getStoryID());
        // Negated, so ascending order is newest first, as everywhere else.
        HashMap<String, Object> time = new HashMap<>();
        time.put("time", -System.currentTimeMillis());
        comment.setTime(time);

        Map<String, Object> updates = new HashMap<>();
        updates.put("Comments/" + cID, comment);
        updates.put("Users/" + userID + "/comments/" + cID, cID);
        if (isReply) updates.put("Comments/" + parentComment.getcID() + "/replies/" + cID, cID);
        else updates.put("Stories/" + comment.getStoryID() + "/comments/" + cID, cID);

        final UserStories userStory = story;
        FirebaseDatabase.getInstance().getReference().child("Online_WP").updateChildren(updates)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        NotifHandler.addStoryCommentNotif(userStory, comment, userService, context, isReply, parentComment);
                    }
                    handler.handleCommentSubmissionEvent(task.isSuccessful(), comment);
                });
    }
}
