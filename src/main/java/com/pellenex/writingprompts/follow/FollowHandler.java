/*
 * Writes and removes follow links in the Firebase database. These are a follower entry under the
 * followed user's Users node, a following entry under the current user's node, and a notification
 * entry under Notif for the followed user. Each side of a link is a separate static call, and the
 * notification write or removal is folded into the follower methods. Writes are not awaited:
 * success is at most logged, and nothing is reported back to the caller.
 */
package com.pellenex.writingprompts.follow;

import android.util.Log;

import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class FollowHandler {

    /**
     * Stores the follower's ID as both key and value at
     * Users/<otherUserID>/followers/<followerUserID>. The notification is then written without
     * waiting for this write to finish.
     */
    public static void addFollowerToOtherUser(UserService userService, final String otherUserID, String followerUserID) {
        DatabaseReference refFollowers = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(otherUserID)
                .child("followers")
                .child(followerUserID);
        //update followers ref
        refFollowers.setValue(followerUserID).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("followhandler", "onSuccess: added to follower ref.");
            }
        });
        //update follow notif
        submitFollowNotifToOtherUser(userService, otherUserID, followerUserID);
    }

    /**
     * Mirror of the follower write on the current user's side:
     * Users/<currentUserID>/following/<otherUserID> holds otherUserID.
     */
    public static void addFollowingToThisUser(UserService userService, String otherUserID,
                                              String currentUserID) {
        //update following list
        DatabaseReference refFollowing = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(currentUserID)
                .child("following")
                .child(otherUserID);
        refFollowing.setValue(otherUserID).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("followhandler", "onSuccess: added to following ref.");
            }
        });
    }

    /**
     * removeValue deletes only this follower's key, and the notification entry is removed right
     * after, also without waiting.
     */
    public static void removeFollowerFromOtherUser(UserService userService, final String otherUserID,
                                                   String followerUserID) {
        DatabaseReference refFollowers = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(otherUserID)
                .child("followers")
                .child(followerUserID);
        //update followers ref
        refFollowers.removeValue();
        //update follow notif
        removeFollowNotifToOtherUser(userService, otherUserID, followerUserID);
    }

    public static void removeFollowingFromThisUser(UserService userService, String otherUserID,
                                                   String currentUserID) {
        //update following list
        DatabaseReference refFollowing = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(currentUserID)
                .child("following")
                .child(otherUserID);
        // Deletes only the one following entry, so other followed users stay listed.
        refFollowing.removeValue();
    }

    /**
     * The notification fields are read from the logged-in user, not from followerUserID. Callers
     * therefore pass the current user as follower. While getLoggedInUser is null, the notification
     * holds no name or image, and the notifications screen shows its placeholders.
     */
    public static void submitFollowNotifToOtherUser(UserService userService, String otherUserID, String followerUserID) {
        DatabaseReference refFollowNotif = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Notif")
                .child(otherUserID)
                .child("followers").child(followerUserID);

        HashMap<String, Object> followNotifUser = new HashMap<>();
        // The stored userID is always the current user's ID, even if followerUserID names someone
        // else, while the node key uses followerUserID.
        followNotifUser.put("userID", userService.getCurrentUserID());
        if (userService.getLoggedInUser() != null) {
            followNotifUser.put("userName", userService.getLoggedInUser().getUserName());
            followNotifUser.put("userImageURL", userService.getLoggedInUser().getUserImageURL());
        }
        // ServerValue.TIMESTAMP makes the server fill in its own clock at write time.
        // updateChildren merges these keys into the entry, so a repeat follow refreshes time and
        // profile fields without clearing other keys under it.
        followNotifUser.put("time", ServerValue.TIMESTAMP);
        refFollowNotif.updateChildren(followNotifUser).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
    }

    public static void removeFollowNotifToOtherUser(UserService userService, String otherUserID, String followerUserID) {
        DatabaseReference refFollowNotif = userService
                .getDatabaseReferenceOfChildUnderOnlineRoot("Notif")
                .child(otherUserID)
                .child("followers").child(followerUserID);

        // Writing null deletes the whole notification entry, the same effect as removeValue in the
        // follower methods.
        refFollowNotif.setValue(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
    }

    public static void getFollowersFromFollowersMap(Map<String,String> followersMap){
    }

    public static void getFollowingFromFollowingMap(Map<String,String> followingMap){
    }
}
