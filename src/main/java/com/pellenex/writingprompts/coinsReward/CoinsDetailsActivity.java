/*
 * Screen that lists the signed-in user's coin history. onCreate sets up a vertical RecyclerView.
 * If a Firebase user is signed in, it starts a CoinDetailsLoader with the activity itself as the
 * callback; otherwise it opens the login screen. When the loader answers, setUpLayout builds a
 * CoinsDetailsAdapter from the transactions and balance and attaches it. An empty list is flagged
 * so the adapter shows one placeholder card instead of transaction rows.
 */
package com.pellenex.writingprompts.coinsReward;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class CoinsDetailsActivity extends AppCompatActivity implements CoinDetailsLoader.OnCoinDetailsListener {

    /**
     * The activity itself, held as the listener type that the loader's constructor takes.
     */
    CoinDetailsLoader.OnCoinDetailsListener coinDetailsListener;
    private RecyclerView coinsRecyclerView;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_details);

        coinDetailsListener = this;

        coinsRecyclerView = findViewById(R.id.coins_recyclerview);
        // Tells the RecyclerView that changes to its items do not change its own size.
        coinsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        coinsRecyclerView.setLayoutManager(mLayoutManager);

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            CoinDetailsLoader coinDetailsLoader = new CoinDetailsLoader(coinDetailsListener);
            coinDetailsLoader.getCoinDetailsFromFirebase();
        } else {
            // The login screen opens on top, and this activity stays beneath it without loading
            // anything.
            startActivity(new Intent (this, LoginActivity.class));
        }

    }



    @Override
    public void setUpLayout(ArrayList<CoinTransactions> coinTransactions, long coins) {

        // Set only for an empty list; the adapter then shows the total card plus a single
        // placeholder card.
        boolean isDummyCardRequired = false;

        if (!coinTransactions.isEmpty()) {
            for (CoinTransactions coinSingleTransaction : coinTransactions) {
                // Each transaction is logged and shown in its own toast, so three entries give
                // three toasts.
                Log.i("forcoins ", " get user Id : " + coinSingleTransaction.getUserID() + " coinUnderPrompt " + coinSingleTransaction.getContentType() + " time " + coinSingleTransaction.getTime() + " name " + coinSingleTransaction.getUserName());
                Toast.makeText(this, "user Id : " + coinSingleTransaction.getUserID() + " coinUnderPrompt " + coinSingleTransaction.getContentType(), Toast.LENGTH_SHORT).show();
            }
        } else {
            isDummyCardRequired = true;
        }

        // A new adapter is built on each answer from the loader and replaces any previous one.
        CoinsDetailsAdapter coinsDetailsAdapter = new CoinsDetailsAdapter(coinTransactions, coins, this, isDummyCardRequired);
        coinsRecyclerView.setAdapter(coinsDetailsAdapter);


    }


}
