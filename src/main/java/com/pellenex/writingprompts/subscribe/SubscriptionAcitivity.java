/*
 * Lets the user buy a subscription through the Play Billing library and records it through
 * UserService. onCreate builds a single BillingClient whose update listener feeds handlePurchase,
 * then wires the button to startBillingConnection. When the connection is ready, the connection
 * type picks the next step: showItems fetches the product and launches the purchase screen, and
 * queryPurchases lists subscriptions already owned. A purchase that is saved closes the activity
 * with finish().
 */
package com.pellenex.writingprompts.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.user.UserService;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAcitivity extends AppCompatActivity {



    /**
     * Built once in setUpBillingClient; every connection, query, purchase launch and
     * acknowledgement goes through this instance.
     */
    private BillingClient billingClient;
    private Context mContext;
    /**
     * Replaced by each product-details response, including with null; only its first entry is used
     * to launch a purchase.
     */
    private List<SkuDetails> skuDetails;
    private Button subscriptionButton;
    /**
     * Created once and reused for every acknowledgement; it only logs the response code, so a
     * failed acknowledgement is not retried here.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_acitivity);
        mContext = this;
        userService = UserService.getInstance();
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must exist before any purchase reaches handlePurchase, which passes it to
        // acknowledgePurchase.
        acknowledgePurchaseResponseListener = createAcknowledgePurchaseResponseListener();
        // The client is built before the click listener is set, so a click never finds
        // billingClient null.
        setUpBillingClient();
        subscriptionButton = findViewById(R.id.subscription_button);
        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Loading...", Toast.LENGTH_SHORT).show();
                // Any type other than "query" (compared ignoring case) leads to showItems once the
                // connection is set up.
                startBillingConnection("purchase");
            }
        });

        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns the
        // toolbar-backed bar whose up button is enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    private AcknowledgePurchaseResponseListener createAcknowledgePurchaseResponseListener(){
        return new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.i("surprise ", " billing result : " + billingResult.getResponseCode());
            }
        };
    }

    private void setUpBillingClient(){
        // Receives the outcome of each launched purchase flow: OK with a non-null list hands every
        // purchase to handlePurchase, a user cancel is only logged, and any other code shows a
        // toast with that numeric code appended.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.i("surprise ", " purchase : " + purchase);
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i("surprise ", " user cancelled : " + billingResult.getResponseCode());
            } else {
                Log.i("surprise ", " error : " + billingResult.getResponseCode());
                Toast.makeText(mContext, "Some error occured, please check your internet connection. Please try again. " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
            }
        };


        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchases that are PURCHASED and not yet acknowledged are saved, so a pending or
        // already acknowledged purchase is ignored on this path.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                Log.i("surprise ", " purchase token received");
                // The acknowledgement is asynchronous: saving and finish() run without waiting for
                // its result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                userService.saveSubscriptionInFirebase(purchase, "sub1");
                // finish() does not stop the caller's loop, so any remaining purchases in the same
                // update are still handled.
                finish();
            }
        }
    }

    /**
     * Each call opens a new connection; the string decides what to do once setup succeeds.
     */
    private void startBillingConnection(String connectionType) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Non-OK setup results fall through with no message to the user.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    if(connectionType.equalsIgnoreCase("query")){
                        queryPurchases();
                    }
                    else{
                        showItems();
                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is tried here; pressing the button again calls startConnection
                // again.
                Toast.makeText(mContext, "Some error occurred. Please check your internet connection. Please try again after a few minutes.", Toast.LENGTH_LONG).show();

            }
        });
    }

    private void queryPurchases() {

        Log.i("surprisr query: 0" , " purchase ");

        // "subs" asks for subscriptions, the same type that showItems requests through
        // SkuType.SUBS.
        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @Nullable List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {

                    // The body runs once per owned purchase, so with two purchases the save, the
                    // coin grant and finish() each happen twice. An empty list does nothing and
                    // shows no toast.
                    for (Purchase purchase : list) {
                        Log.i("surprisr query 0", " purchasesdasd : " + purchase.getOriginalJson());
                        userService.saveSubscriptionInFirebase(purchase, "sub1");
                        userService.addInitialCoinsUnderUserInFirebase();
                        Toast.makeText(mContext, "purchase " + purchase, Toast.LENGTH_SHORT).show();
                        showSubscriptionSuccessfulToast();
                        finish();
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i("surprisr query", " user cancelled : " + billingResult.getResponseCode());
                    showSubscriptionFailedToast();

                } else {
                    Log.i("surprise query", " error : " + billingResult.getResponseCode());
                    Log.i("surprisr query", " error : " + billingResult.getResponseCode());
                    showSubscriptionFailedToast();
                }
            }
        });
    }

    private void showSubscriptionFailedToast() {
        Toast.makeText(mContext, "Subscription failed. Please try again! :)", Toast.LENGTH_LONG).show();

    }

    private void showSubscriptionSuccessfulToast(){
        Toast.makeText(mContext, "You are now subscribed! Enjoy the perks! :)", Toast.LENGTH_LONG).show();
    }

    private void showItems() {
        List<String> skuList = new ArrayList<>();
        // The request holds exactly one product id, so a non-empty response is expected to
        // describe that product.
        skuList.add("wp_subcription");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                skuDetails = list;
                Log.i("surprise ", " " + skuDetails);
                // The query yields no details when it fails, so there is nothing to buy
                if (skuDetails == null || skuDetails.isEmpty()) {
                    return;
                }
                // Only the first entry is used; with a single requested id it is the requested
                // subscription.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build();
                // The call returns only the result of opening the purchase screen; the purchase
                // itself arrives later in purchasesUpdatedListener.
                int responseCode = billingClient.launchBillingFlow(SubscriptionAcitivity.this, flowParams).getResponseCode();
                Log.i("surprise ", " response code : " + responseCode);
            }
        });
    }
}
