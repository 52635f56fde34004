/*
 * Wraps Firebase Realtime Database and Auth access for user data, with every path under the
 * Online_WP root. A lazily created singleton holds the logged-in User in a static field. Most
 * methods address the signed-in user's node through getCurrentUserID, so they need a signed-in
 * Firebase user. Reads are one-time listeners that report through FirebaseResultListener, and
 * setCurrentUserDetails passes its parsing to UserDetailsListener. A coin gift touches the giver's
 * writingCoins and log, the prompt's coin records and totalCoins, and the writer's coins, log and
 * notification; counters change inside database transactions, while log records are appended with
 * push.
 */
package com.pellenex.writingprompts.user;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.coinsReward.CoinDetailsUnderContent;
import com.pellenex.writingprompts.coinsReward.CoinTransactions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public final class UserService {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static UserService INSTANCE;

    /**
     * Static, so it is shared however the service is reached; set through setLoggedInUser and read
     * when writing notifications and transaction names.
     */
    public static User user;
    private static final String FIREBASE_ONLINE_ROOT = "Online_WP";
    private final String coinTransactionsPathName = "coinTransactions";
    private final String received = "received";
    private final String writingCoins = "writingCoins";

    /**
     * Scratch value for addInitialCoinsUnderUserInFirebase; it is reset to 0 before each read, so
     * a missing node counts as zero.
     */
    private int coinsFromFirebase;

    /**
     * Callback pair for asynchronous reads; the listeners shown here call exactly one of the two
     * methods per read.
     */
    public interface FirebaseResultListener<T> {
        void onFirebaseResultReceived(T result);

        void onFirebaseErrorReceived(DatabaseError error);
    }

    public static UserService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserService();
        }

        return INSTANCE;
    }

    public void setLoggedInUser(User user) {
        UserService.user = user;
    }

    public User getLoggedInUser() {
        return UserService.user;
    }

    /**
     * Builds Online_WP/<child> from the database root; callers chain further children onto the
     * result.
     */
    public DatabaseReference getDatabaseReferenceOfChildUnderOnlineRoot(String child) {
        //Reference to firebase
        return FirebaseDatabase.getInstance().getReference().child(FIREBASE_ONLINE_ROOT).child(child);
    }

    public FirebaseUser getCurrentUser() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Returns null when no one is signed in.
        return mAuth.getCurrentUser();
    }

    public String getCurrentUserID() {
        // Needs a signed-in user; with none, getCurrentUser returns null and this call throws a
        // NullPointerException.
        return getCurrentUser().getUid();
    }

    public void checkIfUserExistsInFirebaseDB(FirebaseResultListener<Boolean> resultListener) {
        // A one-element array lets the anonymous listener change the flag, because captured locals
        // must be effectively final.
        final boolean[] userExists = {false};

        getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(getCurrentUserID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()) {
                            Log.i("ref ", "checkIfUserExistsInFirebaseDB: " + dataSnapshot.exists());
                            userExists[0] = true;
                        }
                        // Reports false when the node is absent; a read error goes to the error
                        // callback instead.
                        resultListener.onFirebaseResultReceived(userExists[0]);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        resultListener.onFirebaseErrorReceived(error);
                    }
                });
    }

    public void putUserDetailsInFirebaseDB(FirebaseUser user) {
        User userDetails = new User();
        if (user.getDisplayName() != null) {
            userDetails.setUserName(user.getDisplayName());
        } else {
            // Without a display name, the part of the email before "@" is used, so "abc@host"
            // becomes "abc".
            userDetails.setUserName(user.getEmail().split("@")[0]);
        }

        userDetails.setUserEmail(user.getEmail());

        if (user.getPhotoUrl() != null) {
            userDetails.setUserImageURL(user.getPhotoUrl().toString());
        }

        // setValue replaces the whole user node with these fields and removes any children already
        // stored there.
        getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(getCurrentUserID()).setValue(userDetails);
    }

    public void setCurrentUserDetails(String userID, FirebaseResultListener completionListener) {
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        // The "mock" child is deleted first, and the details are read only after that delete
        // finishes, whether it succeeded or failed.
        mDatabase.getReference().child(FIREBASE_ONLINE_ROOT).child("Users").child(userID)
                .child("mock").removeValue()
                .addOnCompleteListener(task -> {
                    DatabaseReference userRef = getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(userID);
                    // UserDetailsListener turns the snapshot into a User and then calls
                    // completionListener.
                    userRef.addListenerForSingleValueEvent(new UserDetailsListener(this, completionListener));
                });
    }

    public void saveSubscriptionInFirebase(Purchase purchase, String subName) {
        // Makes two separate writes: the Purchase under subs/<subName> and the isUserSubbed flag.
        // UserDetailsListener reads only subs/sub1 when it decides the subscription state.
        getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(getCurrentUserID())
                .child("subs").child(subName).setValue(purchase);
        getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(getCurrentUserID())
                .child("isUserSubbed").setValue(true);

    }

    public void addInitialCoinsUnderUserInFirebase() {
        coinsFromFirebase = 0;
        //Get coins from firebase db and then update value
        getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(getCurrentUserID()).child(writingCoins).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.getValue() != null) {
                    // Number covers both Long and Double values from the database before the
                    // conversion to int.
                    coinsFromFirebase = ((Number) snapshot.getValue()).intValue();
                }
                // Always adds 1000 to the value read: an absent node becomes 1000 and a stored 250
                // becomes 1250.
                updateCoinsUnderUserInFirebase(coinsFromFirebase, 1000, "add");
            }

            // A cancelled read writes nothing.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void updateCoinsUnderUserInFirebase(int coinsFromFirebase, int coinsQuantity, String addOrRemove) {
        int coinsToInsert;

        // Only "add", in any letter case, adds; any other string subtracts, so 250 with 100 and
        // "remove" gives 150.
        if(addOrRemove.equalsIgnoreCase("add")) {
            coinsToInsert = coinsFromFirebase + coinsQuantity;
        } else {
            coinsToInsert = coinsFromFirebase - coinsQuantity;
        }
        //Putting coins under user
        getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(getCurrentUserID()).child(writingCoins).setValue(coinsToInsert);

    }

    //Method to update giver's coins
    public void updateCoinsUnderGiver(UserPrompts userPrompt, String userIDWhoCommented,
                                      final int coins, String promptIDFromWhichVoteIsBeingRemoved) {
        // Points at the giver's node, named by userIDWhoCommented rather than taken from the
        // signed-in user.
        DatabaseReference differentDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(FIREBASE_ONLINE_ROOT).child("Users").child(userIDWhoCommented);

        //Adding transaction details under user prompts
        putTransactionDetailsUnderGiver(userPrompt, differentDatabaseRef, coins);

        //Putting coins under user
        DatabaseReference totalCoinsUnderGiver = differentDatabaseRef.child(writingCoins);
        //Adding onCompleteListener to alert user if coins were successfully added or not
        totalCoinsUnderGiver.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                long originalValue;
                //Get previous value or set 0 if current coins are null
                if (currentData.getValue() != null) {
                    // The cast expects a Long, which is how the database returns whole numbers.
                    originalValue = (long) currentData.getValue();
                } else {
                    // An absent balance counts as 0, so giving 50 leaves -50.
                    originalValue = 0;
                }

                //Subtracting given coins from previous value
                currentData.setValue(
                        originalValue - coins
                );

                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                // The outcome is only logged; callers receive no result.
                if (databaseError != null) {
                    // There was an error
                    Log.i("coins ", " database error " + databaseError.getMessage());
                } else {
                    // Coins updated correctly
                    Log.i("coins ", " it works");
                }
            }
        });
    }

    private void putTransactionDetailsUnderGiver(UserPrompts userPrompt, DatabaseReference differentDatabaseRef, int coins) {
        //Putting transaction details under user
        CoinTransactions coinTransactions = new CoinTransactions();
        coinTransactions.setCoins(coins);
        // The record names the prompt and its author, with type "given" and content type "prompt".
        coinTransactions.setTransacType("given");
        coinTransactions.setContentType("prompt");
        coinTransactions.setContentID(userPrompt.getPromptID());
        coinTransactions.setUserID(userPrompt.getUserID());
        coinTransactions.setUserName(userPrompt.getUserName());

        DatabaseReference coinTransaction = differentDatabaseRef.child(coinTransactionsPathName);
        // push() creates a new unique child key, so each gift appends a record rather than
        // replacing one.
        coinTransaction.push().setValue(coinTransactions);
    }

    private void putCoinsUnderPromptsInUser(UserPrompts userPrompt, DatabaseReference differentDatabaseRef, int coinsGiven) {
        // Replaces any earlier record for this prompt under coinsGivenToWriters/prompts, so only
        // the latest amount is kept.
        CoinDetailsUnderContent coins = new CoinDetailsUnderContent();
        coins.setCoinsGiven(coinsGiven);

        differentDatabaseRef
                .child("coinsGivenToWriters").child("prompts")
                .child(userPrompt.getPromptID()).setValue(coins);
    }

    public void updateCoinsUnderPromptAndTotal(UserPrompts userPrompt, String userIDWhoCommented, final int substractedOrAdded,
                                               final int coins, String promptIDFromWhichVoteIsBeingRemoved) {
        DatabaseReference totalUpVotesUnderPrompt = getDatabaseReferenceOfChildUnderOnlineRoot("Prompts")
                .child(userPrompt.getPromptID());

        // Values above 1 store this user's coin record under the prompt, while 1 or less,
        // negatives included, deletes it; 10 writes the record and -10 removes it.
        if(substractedOrAdded > 1) {
            //Adding coins information under prompts along with userIDWhoReceived
            CoinDetailsUnderContent coinsReceived = new CoinDetailsUnderContent();
            coinsReceived.setCoinsGiven(coins);
            totalUpVotesUnderPrompt.child("coins").child(userIDWhoCommented).setValue(coinsReceived);
        } else {
            //delete object from database.
            totalUpVotesUnderPrompt.child("coins").child(userIDWhoCommented).removeValue();
        }

        //Putting coins under prompt
        //Adding listener which determines whether coins were successfully added or not
        totalUpVotesUnderPrompt.child("totalCoins")
                .runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        // The total changes by substractedOrAdded, not by coins, so 10 adds ten
                        // and -10 takes ten away; an absent total starts at 0.
                        long originalValue;
                        //Get previous value or set 0 if current coins are null
                        if (currentData.getValue() != null) {
                            originalValue = (long) currentData.getValue();
                        } else {
                            originalValue = 0;
                        }

                        //Adding the coins just given to previous value
                        currentData.setValue(
                                originalValue + substractedOrAdded
                        );

                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                        if (databaseError != null) {
                            // There was an error
                            Log.i("coins ", " database error " + databaseError.getMessage());
                        } else {
                            // Coins updated correctly
                            Log.i("coins ", " it works");
                        }
                    }
                });
    }

    public void updateCoinsUnderPromptWriter(String userIDWhoVotedOrCoined, String userIDWhoSetPrompt,
                                             UserPrompts userPrompt, final int coins,
                                             String promptIDInWhichOwnersIDWillBeRemoved) {
        // The writer's node is taken from the prompt's author id.
        DatabaseReference differentDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child(FIREBASE_ONLINE_ROOT).child("Users").child(userPrompt.getUserID());

        //putting transaction under the writer
        putTransactionDetailsUnderWriter(userPrompt, differentDatabaseRef, userIDWhoVotedOrCoined, coins);

        //adding coins under user
        DatabaseReference coinsUnderUser = differentDatabaseRef
                .child(writingCoins);
        coinsUnderUser.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                long originalValue;
                //Get previous value or set 0 if current coins are null
                if (currentData.getValue() != null) {
                    originalValue = (long) currentData.getValue();
                } else {
                    originalValue = 0;
                }

                currentData.setValue(
                        originalValue + coins
                );

                // doTransaction can run more than once when the value changes during the write, so
                // this notification write can repeat; because it targets a fixed path, each repeat
                // overwrites the same node.
                putNotificationUnderWriter(userPrompt, coins);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    // There was an error
                    Log.i("forcoins ", " database error " + databaseError.getMessage());
                } else {
                    // Coins updated correctly
                    Log.i("forcoins ", " it works");
                }
            }
        });

    }

    /**
     * The path is keyed by prompt and by the signed-in giver, so each giver has one notification
     * per prompt, and a later gift overwrites the earlier amount.
     */
    private void putNotificationUnderWriter(UserPrompts userPrompt, int coinsReceived) {
        //putting notification
        DatabaseReference databaseReferenceCoinNotif = getDatabaseReferenceOfChildUnderOnlineRoot("Notif")
                .child(userPrompt.getUserID()).child("coins").child(received)
                .child("prompts").child(userPrompt.promptID).child(getCurrentUserID());

        Map<String, Object> coninsMap = new HashMap<String, Object>();
        coninsMap.put("userID", getCurrentUserID());
        // Requires setLoggedInUser to have been called first; otherwise getLoggedInUser returns
        // null.
        coninsMap.put("userName", getLoggedInUser().getUserName());
        coninsMap.put("userImageURL", getLoggedInUser().getUserImageURL());
        // ServerValue.TIMESTAMP is replaced with the server's clock when the write is stored.
        coninsMap.put("time", ServerValue.TIMESTAMP);
        coninsMap.put("coinsReceived", coinsReceived);

        // updateChildren merges these fields into the node instead of replacing it; only success
        // is logged.
        databaseReferenceCoinNotif.updateChildren(coninsMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.i("coinnote ", " submitted!");
            }
        });
    }

    private void putTransactionDetailsUnderWriter(UserPrompts userPrompt, DatabaseReference differentDatabaseRef,
                                                  String userIDWhoVotedOrCoined, int coins) {
        //Putting transaction details under user
        CoinTransactions coinTransactions = new CoinTransactions();
        coinTransactions.setCoins(coins);
        // The type is the value of the received field, "received".
        coinTransactions.setTransacType(received);
        coinTransactions.setContentType("prompt");
        coinTransactions.setContentID(userPrompt.getPromptID());
        // The record's userID is the voter, while userName comes from the logged-in user, so both
        // describe the giver only when the signed-in user is the one giving.
        coinTransactions.setUserID(userIDWhoVotedOrCoined);
        coinTransactions.setUserName(getLoggedInUser().getUserName());

        DatabaseReference coinTransaction = differentDatabaseRef.child(coinTransactionsPathName);
        coinTransaction.push().setValue(coinTransactions);
    }
}
