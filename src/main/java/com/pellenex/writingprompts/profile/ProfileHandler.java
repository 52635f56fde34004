/*
 * Reads one user record once from the online "Users" node and passes the decoded User, with its
 * ID, to a listener. A missing record or a cancelled read produces no callback.
 */
package com.pellenex.writingprompts.profile;

import androidx.annotation.NonNull;

import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class ProfileHandler {

    /**
     * Each call overwrites this with the reference it is about to read. The listener itself does
     * not use it.
     */
    private static DatabaseReference profileRef;

    public static void getProfileDetailsForThisID(UserService mUserService, String profileID, OnProfileFetchedListener onProfileFetchedListener) {
        profileRef = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(profileID);
        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A null decode means there is no User record at this ID, so the listener is not
                // called.
                if(snapshot.getValue(User.class) != null){
                    User user = snapshot.getValue(User.class);

                    //callBack to set the updated UI
                    onProfileFetchedListener.updateUI(profileID, user);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    public static void getProfileDetailsForThisMapOfProfileIDs(HashMap<String, String> mapOfProfileIDs) {

    }

    /**
     * Called once for each profile that is found, so a caller that issues several reads receives
     * the results in reply order.
     */
    public interface OnProfileFetchedListener{
        void updateUI(String profileID, User user);
    }
}
