/*
 * Reads the signed-in user's record under "Users" once and passes the writing-coin balance and
 * every coin transaction to a listener. getCoinDetailsFromFirebase builds the reference from the
 * service's online root and the current user ID. getCoinsReceivedInPrompts then attaches a
 * single-value listener, whose callback runs once and asynchronously. The listener is called in
 * every outcome: with an empty list on a cancelled read, and with a balance of 0 when the read is
 * cancelled or the balance is absent.
 */
package com.pellenex.writingprompts.coinsReward;

import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CoinDetailsLoader {

    /**
     * Child keys read from the user's node: the transaction records and the held balance.
     */
    private String coinTransactionsPathName = "coinTransactions";
    private String writingCoinsPathName = "writingCoins";
    OnCoinDetailsListener coinDetailsListener;

    public CoinDetailsLoader(OnCoinDetailsListener coinDetailsListener) {
        this.coinDetailsListener = coinDetailsListener;
    }

    /**
     * Receives the collected transactions and balance once per load, after the database answers.
     */
    public interface OnCoinDetailsListener {
        void setUpLayout(ArrayList<CoinTransactions> coinTransactions, long coins);
    }


    /**
     * The caller checks that a user is signed in before calling, since the reference is built from
     * the current user ID.
     */
    public void getCoinDetailsFromFirebase() {
        UserService userService = UserService.getInstance();
        DatabaseReference userDBref = userService.getDatabaseReferenceOfChildUnderOnlineRoot("Users");
        userDBref = userDBref.child(userService.getCurrentUserID());
        getCoinsReceivedInPrompts(userDBref);
    }

    private void getCoinsReceivedInPrompts(DatabaseReference userDBref) {

        ArrayList<CoinTransactions> coinTransactionsArrayList = new ArrayList<>();
        // A one-element array lets the anonymous listener store the balance, because captured
        // locals must be effectively final; it stays 0 when the value is absent.
        final long[] writingCoins = new long[1];

        userDBref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                if (dataSnapshot.child(writingCoinsPathName).getValue() != null) {
                    // The cast assumes the stored balance is a whole number, which Firebase
                    // returns as a Long.
                    writingCoins[0] = (Long) dataSnapshot.child(writingCoinsPathName).getValue();
                }

                DataSnapshot dsp = dataSnapshot.child(coinTransactionsPathName);

                if (dsp.hasChildren()) {

                    for (DataSnapshot coinSnapshot: dsp.getChildren()) {

                        // Each child is mapped onto CoinTransactions through Firebase's bean
                        // mapping, in the snapshot's key order.
                        CoinTransactions coinTransactions = coinSnapshot.getValue(CoinTransactions.class);
                        coinTransactionsArrayList.add(coinTransactions);

                    }

                    coinDetailsListener.setUpLayout(coinTransactionsArrayList, writingCoins[0]);

                } else {
                    // With no transactions the listener still gets the empty list, so the screen
                    // can show its placeholder.
                    coinDetailsListener.setUpLayout(coinTransactionsArrayList, writingCoins[0]);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // onDataChange never ran here, so the listener gets an empty list and a balance of
                // 0.
                coinDetailsListener.setUpLayout(coinTransactionsArrayList, writingCoins[0]);
            }
        });
    }

}
