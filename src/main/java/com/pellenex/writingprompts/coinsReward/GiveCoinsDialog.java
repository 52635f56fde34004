/*
 * Dialog in which a signed-in user picks a coin amount in steps of five and gives it to another
 * user's prompt. The minus and plus buttons change coinCount and write it into the text field. The
 * give button checks sign-in, self-giving and the user's balance, then initiateCoinGivingProcess
 * records the gift and closes the dialog. When the dialog is opened with an existing
 * CoinDetailsUnderContent, it shows that user's past total for the prompt and adds the new amount
 * to it. onResume sizes the dialog to 90% of the screen width.
 */
package com.pellenex.writingprompts.coinsReward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.subscribe.SubscriptionAcitivity;
import com.pellenex.writingprompts.user.UserService;

public class GiveCoinsDialog extends DialogFragment implements  View.OnClickListener{

    private final CoinDetailsUnderContent coinDetailsUnderContent;
    GiveCoinsListener mGiveCoinsListener;
    private EditText coinsCountET;
    private final UserService mUserService;
    private final User mUser;
    private final UserPrompts userPrompt;
    /**
     * Starts at 5 and moves only in steps of 5, so the value is always a multiple of 5.
     */
    private int coinCount = 5;
    private ImageView subtractCoins, addCoins;
    Button giveCoinsBtn;
    private final Context mContext;
    /**
     * The user's previous total for this prompt, taken from coinDetailsUnderContent; stays 0 when
     * none was passed.
     */
    private int initialCoinCount = 0;
    /**
     * Marker passed to every UserService write; this class never reassigns it.
     */
    private String coinGivenOrTaken = "ADD";
    private TextView coinsHistoryTV;

    @Override
    public void onResume() {
        super.onResume();
        // On a 1080-pixel-wide screen, the dialog becomes 972 pixels wide, with its height
        // wrapping the content, and it is centred.
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Set the width of the dialog proportional to 90% of the screen width
        window.setLayout((int) (size.x * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    /**
     * The context given here is used for toasts and for starting the login and subscription
     * screens.
     */
    public GiveCoinsDialog(Context context, UserService userService, User user,
                           UserPrompts userPrompt, CoinDetailsUnderContent coinDetailsUnderContent) {

        this.mUserService = userService;
        this.mUser = user;
        this.userPrompt = userPrompt;
        this.coinDetailsUnderContent = coinDetailsUnderContent;
        mContext = context;
    }

    /**
     * Used by the system to make the dialog again, e.g. after the screen turns. The prompt it was
     * opened for is not kept, so onCreate closes it.
     */
    public GiveCoinsDialog() {
        this(null, null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userPrompt == null) {
            dismiss();
        }
    }

    public interface GiveCoinsListener {
        void showToast(String message);

        void onGiveCoinsListener(int timeRequired);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_fragment_give_coins, container);
        coinsCountET = rootView.findViewById(R.id.coins_count);
        subtractCoins = rootView.findViewById(R.id.subtract_coins);
        addCoins = rootView.findViewById(R.id.add_coins);
        giveCoinsBtn = rootView.findViewById(R.id.give_coints_btn);
        coinsHistoryTV = rootView.findViewById(R.id.coin_history);

        subtractCoins.setOnClickListener(this);
        addCoins.setOnClickListener(this);
        giveCoinsBtn.setOnClickListener(this);

        rootView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The history line appears only when an earlier record for this user and prompt exists.
        if (coinDetailsUnderContent != null) {
            coinsHistoryTV.setVisibility(View.VISIBLE);
            initialCoinCount = coinDetailsUnderContent.getCoinsGiven();
            coinsHistoryTV.setText("Total coins given by you : \n " + initialCoinCount + " coins!");

            Log.i("forcoins ", " coin " + coinDetailsUnderContent.getCoinsGiven());
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View theView, Bundle savedInstanceState) {
        super.onViewCreated(theView, savedInstanceState);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.add_coins: {
                addCoins();
                setTimeInEditText(coinCount);
                break;
            }

            case R.id.subtract_coins: {

                subtractCoins();
                setTimeInEditText(coinCount);

                break;
            }


            case R.id.give_coints_btn: {

                // Because coinCount is a multiple of 5, this rejects only 0, which is reached by
                // subtracting from 5.
                if (coinCount > 1) {

                    if (mUserService.getCurrentUser() == null) {
                        showLoginPage();
                    } else if (mUserService.getCurrentUserID().equals(userPrompt.getUserID())) {
                        Toast.makeText(mContext, "Can't give coins to your own prompt. :) ", Toast.LENGTH_SHORT).show();
                    } else {

                        long userCoins = mUserService.getLoggedInUser().getWritingCoins();
                        // Both comparisons are strict, so a user holding 10 coins can give 5 but
                        // not 10.
                        if (userCoins > 4 && userCoins > coinCount) {
                            initiateCoinGivingProcess();
                        } else {
                            Toast.makeText(mContext, "Sorry, you don't have enough coins to give!", Toast.LENGTH_SHORT).show();
                            // The subscription screen opens only for users who are not subscribed.
                            if (!mUserService.getLoggedInUser().isUserSubbed()) {
                                showSubscribeActivity();
                            }

                        }
                    }
                } else {
                    Toast.makeText(mContext, "Can't give less than 5 coins.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }

    private void showSubscribeActivity() {

        Toast.makeText(mContext, "Please subscribe! :)", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, SubscriptionAcitivity.class);
        mContext.startActivity(intent);
    }

    /**
     * finalCoinCount is the running total this user has given the prompt; for example, 15 given
     * before plus 5 now gives 20. The local prompt map is updated first, then the three service
     * writes receive the same count and the "ADD" marker, the signed-in user's held balance loses
     * the count, then the dialog closes.
     */
    private void initiateCoinGivingProcess() {

        int finalCoinCount = initialCoinCount + coinCount;
        Log.i("forcoins ", " coincount " + coinCount);
        updateInLocalPromptCoinMapWithUserIDs(finalCoinCount);
        mUserService.updateCoinsUnderGiver(userPrompt, mUserService.getCurrentUserID(), coinCount, coinGivenOrTaken);
        mUserService.updateCoinsUnderPromptAndTotal(userPrompt, mUserService.getCurrentUserID(), coinCount, finalCoinCount, coinGivenOrTaken);
        mUserService.updateCoinsUnderPromptWriter(mUserService.getCurrentUserID(), mUserService.getLoggedInUser().getUserName(), userPrompt, coinCount, coinGivenOrTaken);
        mUserService.getLoggedInUser().setWritingCoins(mUserService.getLoggedInUser().getWritingCoins() - coinCount);
        dismiss();

    }

    private void showLoginPage() {
        Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Replaces the current user's entry in the prompt's map with a new record holding the total;
     * the new record's time is set to the current moment, negated.
     */
    private void updateInLocalPromptCoinMapWithUserIDs(int finalCoinCount) {
        CoinDetailsUnderContent coinDetailsUnderContent = new CoinDetailsUnderContent();
        coinDetailsUnderContent.setCoinsGiven(finalCoinCount);
        userPrompt.updateUserIdWithCoinUnderContent(mUserService.getCurrentUserID(), coinDetailsUnderContent);
    }

    /**
     * Writes the amount with a unit, so 15 becomes "15 coins".
     */
    private void setTimeInEditText(int coinCount) {

        String timeRequired = "";

        timeRequired = coinCount + " coins";

        coinsCountET.setText(timeRequired);
    }

    /**
     * Has no upper limit; the balance check in onClick caps what can actually be given.
     */
    private void addCoins() {

        coinCount = coinCount + 5;
    }

    /**
     * Counting down goes 10, then 5, then 0. At 0 the count stays 0 and a toast is shown, because
     * multiples of 5 never reach exactly 4.
     */
    private void subtractCoins() {

        if (coinCount > 4) {
            coinCount -= 5;
        } else if (coinCount < 4) {
            coinCount = 0;
            Toast.makeText(getActivity(), "Can't reduce time less than 0 coins! :)", Toast.LENGTH_LONG).show();
        } else {

            Toast.makeText(getActivity(), "Can't reduce time less than 0 coins! :)", Toast.LENGTH_LONG).show();
        }


    }
}
