/*
 * Renames a user in Firebase Auth and in every database record that repeats the user's name.
 * changeUserName stores the listener, user ID and new name in fields, then starts a chain of
 * single-value reads under the user's node in a fixed order: prompt IDs, then story IDs, then
 * comment IDs. Each read starts the next one whether it succeeds or is cancelled, and the last
 * read calls updateNameChangeInFirebase. That method writes the new name to every collected path
 * in one update and reports the result through the listener. The Auth display-name update runs
 * alongside this chain, and its result never reaches the listener.
 */
package com.pellenex.writingprompts.settings;

import android.util.Log;

import com.pellenex.writingprompts.story.StoryDetailsUnderUser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeUserDetails {
    /**
     * Callback the caller supplies. showToast gets both the success and the failure message, and
     * onUserNameChanged is called only after the database update succeeds.
     */
    public interface ChangeUserNameListener{
        public void showToast(String message);
        public void onUserNameChanged(String newName);
    }
    ChangeUserNameListener mChangeUserNameListener;
    private String newUserName,userID;
    /**
     * These lists are filled by the asynchronous reads and nothing here clears them, so they keep
     * adding IDs across calls on the same instance. A repeated ID maps to the same update path, so
     * it only rewrites the same key.
     */
    private ArrayList<String> userPromptIDsList=new ArrayList<>();
    private ArrayList<String> userStoriesIDsList=new ArrayList<>();
    private ArrayList<String> userCommentsIDsList=new ArrayList<>();

    /**
     * The fields must be set before the read chain starts, because the asynchronous callbacks read
     * userID, newUserName and the listener from the fields rather than from parameters.
     */
    public void changeUserName(ChangeUserNameListener mChangeUserNameListener,String userID, String newUserName){
        this.newUserName=newUserName;
        this.userID=userID;
        this.mChangeUserNameListener=mChangeUserNameListener;
        getUserPromptsIDs(userID);
        changeUserDisplayName(this.newUserName);
    }



    /**
     * If no user is signed in, nothing changes and nothing is reported. Only a successful task is
     * logged, so a failed profile update goes unnoticed by the caller.
     */
    private void changeUserDisplayName(String newUserName) {
        final FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        UserProfileChangeRequest userProfileChangeRequest=new UserProfileChangeRequest.Builder()
                .setDisplayName(newUserName)
                .build();
        if(user!=null){
            user.updateProfile(userProfileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(task.isSuccessful()){
                        Log.d("Updated : ","User profile name updated.");
                    }
                }
            });
        }
    }

    /**
     * Last read in the chain. Each child value under comments is taken as a comment ID through
     * toString. Both callbacks go on to the write, so a cancelled read only leaves comment records
     * out of the update.
     */
    private void getCommentsIDs(final String userID) {
        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        DatabaseReference databaseReference=firebaseDatabase.getReference().
                child("Online_WP").
                child("Users").
                child(userID).
                child("comments");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot typeSnapshot : dataSnapshot.getChildren()) {
                    Log.i("change ", "onDataChange: comment "+typeSnapshot.getValue());
                    String commentID=typeSnapshot.getValue().toString();
                    userCommentsIDsList.add(commentID);
                }
                updateNameChangeInFirebase();
            }
            @Override
            public void onCancelled(DatabaseError error) {
                updateNameChangeInFirebase();
            }
        });
    }

    /**
     * Each child under stories is mapped to StoryDetailsUnderUser and its stID is kept. Here the
     * ID comes from a field of the child, while the other two reads use the child's value itself.
     */
    private void getStoriesIDs(final String userID) {
        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        DatabaseReference databaseReference=firebaseDatabase.getReference().
                child("Online_WP").
                child("Users").
                child(userID).
                child("stories");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot typeSnapshot : dataSnapshot.getChildren()) {
                    StoryDetailsUnderUser mStoryDetailsUnderUser=typeSnapshot.getValue(StoryDetailsUnderUser.class);
                    Log.i("change ", "onDataChange: story "+mStoryDetailsUnderUser.getStID());
                    userStoriesIDsList.add(mStoryDetailsUnderUser.getStID().toString());
                }
                getCommentsIDs(userID);
            }
            @Override
            public void onCancelled(DatabaseError error) {
                getCommentsIDs(userID);
            }
        });
    }

    /**
     * First read in the chain. A cancelled read still moves on to stories, so the final update
     * covers whatever could be read.
     */
    private void getUserPromptsIDs(final String userID) {
        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        DatabaseReference databaseReference=firebaseDatabase.getReference().
                child("Online_WP").
                child("Users").
                child(userID).
                child("userPrompts");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot typeSnapshot : dataSnapshot.getChildren()) {
                    Log.i("change ", "onDataChange: "+typeSnapshot.getValue());
                    String promptID=typeSnapshot.getValue().toString();
                    userPromptIDsList.add(promptID);
                }
                getStoriesIDs(userID);
            }
            @Override
            public void onCancelled(DatabaseError error) {
                getStoriesIDs(userID);
            }
        });
    }

    /**
     * Example: user u1 with prompt p1, story s1 and no comments gives the keys Users/u1/userName/,
     * Prompts/p1/userName/ and Stories/s1/userName/, each set to the new name. updateChildren
     * applies the whole map relative to Online_WP as one multi-path write, so either every path
     * changes or none does.
     */
    private void updateNameChangeInFirebase() {
        Map<String, Object> updateMap=new HashMap<>();
        updateMap.put("Users/"+this.userID+"/userName/",newUserName);
        for (String promptID:userPromptIDsList){
            updateMap.put("Prompts/"+promptID+"/userName/",newUserName);
        }
        for (String storyID:userStoriesIDsList){
            updateMap.put("Stories/"+storyID+"/userName/",newUserName);
        }
        for (String commentID:userCommentsIDsList){
            updateMap.put("Comments/"+commentID+"/userName/",newUserName);
        }
        FirebaseDatabase.getInstance().getReference()
                .child("Online_WP")
                .updateChildren(updateMap)
                .addOnFailureListener(new OnFailureListener() {
            // The listener is called from asynchronous callbacks, so the object it points to must
            // still be usable when the write completes.
            @Override
            public void onFailure(Exception e) {
                mChangeUserNameListener.showToast("Failed to change name. Please try again later!");
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mChangeUserNameListener.showToast("Changed your name successfully. Next time you open the app, you will see the changed name.");
                mChangeUserNameListener.onUserNameChanged(newUserName);
            }
        });


    }
}
