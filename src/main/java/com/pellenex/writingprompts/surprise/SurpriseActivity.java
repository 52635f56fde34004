/*
 * Shows a "surprise" writing prompt taken from the Firebase Realtime Database, loading more or
 * fewer prompts depending on subscription state and on how many times the screen has been opened.
 * On startup it reads the user's stored subscription record, and
 * setInitValuesAndGetPromptsFromFirebase then either queries prompts from a random point in time
 * or, for non-subscribers past their free openings, attaches a placeholder adapter. The Google
 * Play Billing client runs the subscribe button: it connects, queries the subscription SKU,
 * launches the purchase flow and acknowledges the result, which sets isUserSubbed and reloads
 * prompts. A progress dialog stays up until the first adapter is attached, and each button press
 * fires a confetti burst.
 */
package com.pellenex.writingprompts.surprise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WPSubscription;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class SurpriseActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Prompts gathered from Firebase queries; this class only appends to it, and setUpAdapter and
     * showRandomPrompt index into it.
     */
    ArrayList<UserPrompts> userPromptsList;
    private ProgressDialog mPD;
    private Context mContext;
    private SurprisePromptAdapter surprisePromptAdapter;
    private BillingClient billingClient;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private List<SkuDetails> skuDetails;
    private UserService userService;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Set from the stored sub1 purchase time or from a new purchase; it decides how many prompts
     * load and which button handlers setLayout installs.
     */
    private boolean isUserSubbed;
    /**
     * Random epoch-millisecond start for the prompt query, written by getRandomTimeInMillis.
     */
    private long startTimeForPrompts;
    private long endTimeForPrompts;
    /**
     * Page size passed to limitToFirst: 50 for subscribers and 3 for other users who are still
     * under the opening limit.
     */
    private int promptsToLoad;
    private KonfettiView konfettiView;
    /**
     * When true, the adapter is built in placeholder mode; it is set only after the free openings
     * are used up.
     */
    private boolean showDummyPrompt;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedPrefEditor;
    /**
     * Persisted count of how many times this screen has been created, including the current time.
     */
    private int openedTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise);

        userPromptsList = new ArrayList<>();
        isUserSubbed = false;
        promptsToLoad = 3;
        showDummyPrompt = false;
        openedTimes = 0;
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (sharedPref.contains("openedTimes")) {
            openedTimes = sharedPref.getInt("openedTimes", 0);
        }
        // Incremented before saving so the stored value includes this opening; a stored 6 becomes
        // 7, which already fails the openedTimes < 7 checks.
        openedTimes++;
        sharedPrefEditor = sharedPref.edit();
        // apply() writes asynchronously; the rest of the class reads the in-memory field.
        sharedPrefEditor.putInt("openedTimes", openedTimes).apply();
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Only setUpAdapter or setUpDummyAdapter dismisses this dialog, once content is attached.
        mPD = new ProgressDialog(this);
        mPD.setMessage("A surprise awaits you! :) ");
        mPD.show();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getNavigationIcon can return null, so the white tint is applied only when an icon
        // exists.
        final Drawable upArrow = toolbar.getNavigationIcon();
        if (upArrow != null) {
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        mRecyclerView = findViewById(R.id.surprise_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(SurpriseActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mContext = SurpriseActivity.this;

        userService = UserService.getInstance();
        // The acknowledge listener has to exist before any purchase reaches handlePurchase, which
        // passes it to acknowledgePurchase.
        acknowledgePurchaseResponseListener = createAcknowledgePurchaseResponseListener();
        setUpBillingClient();
        // Starts the async chain: subscription lookup, then
        // setInitValuesAndGetPromptsFromFirebase, then the prompt query, then setLayout and the
        // adapter.
        fetchSubDetailsFromFirebase();

    }


    private void setUpBillingClient() {
        // Receives the results of flows started by launchBillingFlow. OK with a non-null list
        // sends each purchase to handlePurchase, a cancellation is only logged, and any other code
        // shows a toast that includes the code.
        PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.i("surprise ", " purchase : " + purchase.getOrderId());
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i("surprise ", " user cancelled : " + billingResult.getResponseCode());
            } else {
                Log.i("surprise ", " error : " + billingResult.getResponseCode());
                Toast.makeText(mContext, "Some error occured, please check your internet connection. Please try again. " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
            }
        };
        // The client is only built here; startBillingConnection connects it when a button needs
        // it.
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Re-reads sub1 through fetchSubDetailsFromFirebase, which restarts the whole prompt-loading
     * chain.
     */
    private void checkSubInFirebase() {
        fetchSubDetailsFromFirebase();
    }


    private void showRandomPrompt() {
        Random r = new Random();
        // nextInt(size) returns 0 to size-1, so with 50 loaded prompts any one of them can be
        // shown.
        setUpAdapter(r.nextInt(userPromptsList.size()));
    }

    private void initiateGetPromptsFromFirebase() {
        // Must run first because the call below reads the fields it sets.
        getRandomTimeInMillis();
        getRandomPromptsFromFirebase(startTimeForPrompts, endTimeForPrompts);
    }

    private void getRandomPromptsFromFirebase(long timeFromWhereToGet, long timeTillWhereToGet) {
        if (firebaseDatabase == null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
        }

        // Children are sorted ascending by their time/time value, and the query starts at the
        // negated random time, so limitToFirst returns up to promptsToLoad children at or after
        // that value.
        firebaseDatabase.getReference().child("Online_WP").child("Prompts")
                .orderByChild("time/time").startAt(timeFromWhereToGet * -1)
                .limitToFirst(promptsToLoad)

                .addListenerForSingleValueEvent(new ValueEventListener() {
                    // Counts the children seen in this snapshot so that the layout and adapter are
                    // set once, after the last child.
                    int count = 0;

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        final int numOfIteration = (int) dataSnapshot.getChildrenCount();
                        // An empty page draws a fresh random window and queries again; the loop
                        // below then does nothing for this snapshot.
                        if (numOfIteration == 0) {
                            initiateGetPromptsFromFirebase();
                        }
                        for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            UserPrompts up = null;
                            // Children that fail to map, or that lack prompt text or a time, are
                            // skipped but still counted, so the final step still runs while the
                            // list may end up shorter than the page.
                            if (snapshot.getValue(UserPrompts.class) != null) {
                                up = snapshot.getValue(UserPrompts.class);

                                if (up.getUserPrompt() != null && up.getTime() != null) {
                                    userPromptsList.add(up);
                                }
                            }

                            count++;
                            // With 3 children this fires on the third, and setUpAdapter(0) shows
                            // the first entry in the list.
                            if (count == numOfIteration) {
                                setLayout();
                                setUpAdapter(0);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    /**
     * konfettiView has to be assigned before showConfetti runs, and every button handler below
     * calls it.
     */
    private void setLayout() {
        konfettiView = findViewById(R.id.viewKonfetti);
        showConfetti();
        // Three modes: subscribers get only the surprise button, with subscribe hidden; free users
        // under seven openings get both buttons; everyone else gets subscribe plus a surprise
        // button that only shows confetti and a toast.
        if (isUserSubbed) {
            findViewById(R.id.subscription_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.surprise_me_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfetti();
                    showRandomPrompt();
                }
            });
        } else if (!isUserSubbed && openedTimes < 7) {
            findViewById(R.id.subscription_button).setOnClickListener(view -> {

                startBillingConnection("purchase");
                Toast.makeText(SurpriseActivity.this, "Subscribing!", Toast.LENGTH_SHORT).show();
            });
            findViewById(R.id.surprise_me_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(SurpriseActivity.this, "Showing 3 random prompts. Please subscribe for unlimited prompts!", Toast.LENGTH_SHORT).show();
                    showConfetti();
                    showRandomPrompt();
                }
            });
        } else {
            findViewById(R.id.subscription_button).setOnClickListener(view -> {

                startBillingConnection("purchase");
                Toast.makeText(SurpriseActivity.this, "Subscribing!", Toast.LENGTH_SHORT).show();
            });

            findViewById(R.id.surprise_me_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(SurpriseActivity.this, "Subscribe for surprise prompts! :)", Toast.LENGTH_SHORT).show();
                    showConfetti();
                }
            });
        }
    }

    /**
     * Replaces the RecyclerView adapter with one that holds a single prompt; an out-of-range index
     * leaves the current view and any progress dialog as they are.
     */
    private void setUpAdapter(int index) {
        // Fewer valid prompts than requested may have been loaded
        if (userPromptsList != null && index < userPromptsList.size()) {
            final UserPrompts up = userPromptsList.get(index);
            surprisePromptAdapter = new SurprisePromptAdapter(up, mContext, showDummyPrompt);
            mRecyclerView.setAdapter(surprisePromptAdapter);
            if (mPD != null && mPD.isShowing()) {
                mPD.dismiss();
            }
        }
    }

    private void getRandomTimeInMillis() {
        // Picks a time uniformly between the fixed lower bound and now; a fraction of 0.25 gives a
        // time a quarter of the way from lower_bound to now.
        long upper_bound = System.currentTimeMillis();
        long lower_bound = 1534495070000L;
        Double randomFraction = new Random().nextDouble();
        // nextDouble is below 1 and the cast truncates, so the result falls from lower_bound up
        // to, but not including, now.
        long randomVal = (long) (randomFraction * (upper_bound - lower_bound)) + lower_bound;
        startTimeForPrompts = randomVal;
        // 7,889,400,000 ms is about 91.3 days after the random start.
        long afterthreemonths = randomVal + 7889400000L;
        endTimeForPrompts = afterthreemonths;
        long timeRange = (upper_bound - lower_bound);
        Log.i("theaman surprise ", "randomVal " + randomVal + " afterthreemonths " + afterthreemonths + " long : " + timeRange + " doub " + randomFraction + " upper " + upper_bound + " lower " + lower_bound);
    }


    /**
     * The listener only logs the acknowledgement's response code.
     */
    private AcknowledgePurchaseResponseListener createAcknowledgePurchaseResponseListener() {
        AcknowledgePurchaseResponseListener ackLis = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.i("surprise ", " billing result : " + billingResult.getResponseCode());
            }
        };
        return ackLis;
    }


    /**
     * "query" sends the flow to queryPurchases and any other value to showItems; a non-OK setup
     * result does nothing.
     */
    private void startBillingConnection(final String connectionType) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (connectionType.equalsIgnoreCase("query")) {
                        queryPurchases();
                    } else {
                        showItems();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(mContext, "Some error occurred. Please check your internet connection. Please try again after a few minutes.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fetchSubDetailsFromFirebase() {
        // The record is read from Online_WP/Users/<current user id>/subs/sub1.
        final DatabaseReference userDataRef = FirebaseDatabase.getInstance().getReference()
                .child("Online_WP")
                .child("Users")
                .child(userService.getCurrentUserID())
                .child("subs")
                .child("sub1");

        userDataRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(WPSubscription.class) != null) {
                    WPSubscription sub = dataSnapshot.getValue(WPSubscription.class);

                    long timeDiff =   System.currentTimeMillis() - sub.getPurchaseTime() ;

                    // Integer division by 2,592,000,000 ms (30 days) counts the whole 30-day
                    // periods since purchase; a purchase 75 days old gives 2 and counts as
                    // subscribed, while one 95 days old gives 3 and does not.
                    timeDiff = timeDiff/ 2592000000L;

                    if (timeDiff < 3){
                        isUserSubbed = true;
                    }

                    Log.i("surprisr ", " timediff : " + timeDiff + " isUserSubbed " + isUserSubbed);
                    setInitValuesAndGetPromptsFromFirebase();
                } else {
                    Log.i("surprisr ", " timediff null:  isUserSubbed " + isUserSubbed);
                    isUserSubbed = false;
                    setInitValuesAndGetPromptsFromFirebase();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.i("surprisr ", " timediff canc:  isUserSubbed " + isUserSubbed);
                // On cancellation isUserSubbed keeps its current value, which is false on a fresh
                // start, and loading still goes ahead.
                setInitValuesAndGetPromptsFromFirebase();
            }
        });


    }

    /**
     * Subscribers load 50, free users under 7 openings load 3, and everyone else gets the
     * placeholder; purchase handlers call this again so the same chain reloads with the new limit.
     */
    private void setInitValuesAndGetPromptsFromFirebase() {
        if (isUserSubbed) {
            promptsToLoad = 50;
            initiateGetPromptsFromFirebase();
        } else if (!isUserSubbed && openedTimes < 7) {
            promptsToLoad = 3;
            initiateGetPromptsFromFirebase();
        } else {
            showDummyPrompt = true;
            setUpDummyAdapter();
        }
    }

    private void setUpDummyAdapter() {
        {
            // Built with no prompt and showDummyPrompt true; setLayout is called afterwards so the
            // buttons still get handlers.
            surprisePromptAdapter = new SurprisePromptAdapter(null, mContext, showDummyPrompt);
            mRecyclerView.setAdapter(surprisePromptAdapter);
            if (mPD != null && mPD.isShowing()) {
                mPD.dismiss();
            }
            setLayout();
        }
    }

    private void queryPurchases() {
        Log.i("surprisr query: 0", " purchase " );
        // Each subscription returned is saved as sub1, adds initial coins and triggers a reload,
        // so two purchases run the reload twice; non-OK results still load prompts with the
        // current state.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    for (Purchase purchase : list) {
                        Log.i("surprisr query 0", " purchasesdasd : " + purchase.getOrderId());

                        userService.saveSubscriptionInFirebase(purchase, "sub1");
                        userService.addInitialCoinsUnderUserInFirebase();
                        Toast.makeText(mContext, "purchase " + purchase, Toast.LENGTH_SHORT).show();
                        isUserSubbed = true;
                        setInitValuesAndGetPromptsFromFirebase();
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i("surprisr query", " user cancelled : " + billingResult.getResponseCode());
                    setInitValuesAndGetPromptsFromFirebase();
                } else {
                    Log.i("surprise query", " error : " + billingResult.getResponseCode());
                    Log.i("surprisr query", " error : " + billingResult.getResponseCode());
                    setInitValuesAndGetPromptsFromFirebase();
                }
            }

        });
    }


    private void handlePurchase(Purchase purchase) {
        // Only purchases that are PURCHASED and not yet acknowledged are acknowledged, saved and
        // unlocked; pending or already acknowledged ones pass through unchanged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                Log.i("surprise ", " purchase token received");
                // Acknowledgement is asynchronous, and the save and unlock below go ahead without
                // waiting for its result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


                userService.saveSubscriptionInFirebase(purchase, "sub1");
                isUserSubbed = true;
                setInitValuesAndGetPromptsFromFirebase();

            }
        }
    }

    private void showItems() {

        List<String> skuList = new ArrayList<>();
        // One subscription SKU is queried and the flow launches with the first detail returned; a
        // null or empty result returns silently.
        skuList.add("wp_subcription");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        skuDetails = skuDetailsList;
                        Log.i("surprise ", " " + skuDetails);
                        if (skuDetails == null || skuDetails.isEmpty()) {
                            return;
                        }
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails.get(0))
                                .build();

                        // The outcome of the purchase arrives later through the
                        // PurchasesUpdatedListener built in setUpBillingClient; this result is
                        // only logged.
                        BillingResult responseCode = billingClient.launchBillingFlow(SurpriseActivity.this, billingFlowParams);
                        Log.i("surprise ", " response code : " + responseCode.getResponseCode());
                    }
                });
    }

    private void showConfetti() {
        int colour1 = Color.YELLOW;
        int colour2 = Color.GREEN;
        int colour3 = Color.MAGENTA;
        // Reads the app-wide default night mode rather than the current configuration, so
        // MODE_NIGHT_FOLLOW_SYSTEM keeps the day colours.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            colour1 = Color.CYAN;
            colour2 = Color.GRAY;
            colour3 = Color.DKGRAY;
        }

        // Particles spawn from x 0 to 50 px past the view's width and y 0 to -50, just above the
        // top edge, and burst(300) emits 300 of them at once.
        konfettiView.build()
                .addColors(colour1, colour2, colour3)
                .setDirection(50.0, 109.0)
                .setSpeed(1f, 30f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(0f, konfettiView.getWidth() + 50f, 0f, -50f)
                .burst(300);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applies the closing transition pair to match the opening pair set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
