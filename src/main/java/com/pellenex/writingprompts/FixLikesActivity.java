/*
 * Rebuilds the like data stored on each prompt from the like lists stored on each user. onCreate
 * reads the whole "Users" node once and groups user keys by the prompt IDs they list under
 * "likes". Only after that read finishes does addLikesToPrompts write, for each collected prompt,
 * a likes map and a likesCount under "Prompts". The shared map is filled by the first step and
 * read by the second, so that call order must hold.
 */
package com.pellenex.writingprompts;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FixLikesActivity extends AppCompatActivity {

    /**
     * Maps each prompt ID to the keys of users who like it; each list holds a user key once, and
     * the map keeps insertion order.
     */
    Map<String, ArrayList<String>> userIDsWithPromptID = new LinkedHashMap<>();
    private User userFromFirebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_likes);

        getUserLikedPrompts(UserService.getInstance());
    }

    private void getUserLikedPrompts(UserService mUserService) {

        DatabaseReference db = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users");

        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (final DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Get user value
                    userFromFirebase = postSnapshot.getValue(User.class);
                    String userKey = postSnapshot.getKey();
                    if (userFromFirebase != null) {
                        for (DataSnapshot likeSnapshot : postSnapshot.child("likes").getChildren()) {
                            Log.i(":user", "onDataChange:  here"+userKey);
                            // Each child value under a user's "likes" is taken as a prompt ID.
                            // Example: user u1 lists p1 and p2, and user u2 lists p1, giving p1 →
                            // [u1, u2] and p2 → [u1].
                            ArrayList<String> userIDs = userIDsWithPromptID.get(likeSnapshot.getValue().toString());
                            if (userIDs == null) {
                                ArrayList<String> newUserIDs = new ArrayList<>();
                                newUserIDs.add(userKey);
                                userIDsWithPromptID.put(likeSnapshot.getValue().toString(), newUserIDs);
                            } else {
                                // Stops a prompt that a user lists twice from counting that user
                                // twice.
                                if (!userIDs.contains(userKey))
                                    userIDs.add(userKey);
                            }


                        }

                    }


                }
                // Called inside the callback after the loop, so the map is complete before any
                // write starts.
                addLikesToPrompts();
            }

            // If the read is cancelled, nothing is written.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    private void addLikesToPrompts() {
        UserService mUserService = UserService.getInstance();
        DatabaseReference promptsDatabaseRef = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts");
        Set<String> promptIDs = userIDsWithPromptID.keySet();
        String[] promptIDArray = promptIDs.toArray(new String[promptIDs.size()]);

        for (int i = 0; i < promptIDArray.length; i++) {
            String promptKey = promptIDArray[i];

            DatabaseReference promptDBRef = promptsDatabaseRef.child(promptKey);

            // Each liking user ID is stored as both key and value.
            Map likesHashMap = new LinkedHashMap<>();
            ArrayList<String> userIDs = userIDsWithPromptID.get(promptKey);
            for (String userID : userIDs) {
                likesHashMap.put(userID, userID);
            }

            Map<String, Object> taskMap = new LinkedHashMap<>();
            taskMap.put("likes", likesHashMap);
            // The count is the list size, so p1 in the earlier example gets likesCount 2.
            taskMap.put("likesCount", userIDsWithPromptID.get(promptKey).size());

            // updateChildren overwrites only the "likes" and "likesCount" children, leaving other
            // prompt fields as they are. The "likes" child itself is replaced as a whole by the
            // rebuilt map.
            promptDBRef.updateChildren(taskMap)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // One toast appears for each prompt whose update succeeds.
                    Toast.makeText(FixLikesActivity.this, "Done1", Toast.LENGTH_SHORT).show();

                }
            });
        }

    }
}
