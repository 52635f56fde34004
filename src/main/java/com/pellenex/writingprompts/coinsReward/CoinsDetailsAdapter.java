/*
 * Feeds a RecyclerView in which row 0 always shows the total coin balance. The following rows each
 * describe one coin transaction, or, when the list is empty, a single placeholder card.
 * getItemViewType separates position 0 from the rest, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder shifts later positions down by one to index the transaction list. A
 * transaction row shows a message with a bold, tappable user name when a name is present, plus a
 * relative time from TimeHandler.
 */
package com.pellenex.writingprompts.coinsReward;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.time.TimeHandler;

import java.util.ArrayList;

public class CoinsDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CoinTransactions> coinTransactions;
    /**
     * The transaction bound most recently; each call to setUpLayout overwrites it.
     */
    CoinTransactions coinSingleTransaction;
    private final Context context;
    private final ArrayList<String> listWithUserIdsForMapIndex = new ArrayList<>();
    private boolean isDummyCardRequired = false;
    TimeHandler timeHandler = new TimeHandler();
    /**
     * View type codes: 0 for the total-coins card, 1 for every transaction or placeholder card.
     */
    private int TotalWritingCoinsType = 0;
    private int coinTransactionsType = 1;
    long writinCoins;

    /**
     * With isDummyCardRequired true, the transaction list is never read, so the flag must be true
     * only when the list is empty.
     */
    public CoinsDetailsAdapter(ArrayList<CoinTransactions> coinTransactions, long writingCoins, Context context, boolean isDummyCardRequired) {
        this.coinTransactions = coinTransactions;
        this.context = context;
        this.isDummyCardRequired = isDummyCardRequired;
        this.writinCoins = writingCoins;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Position 0 gets the total_coins_card layout; every other position gets notif_card.
        if (viewType == TotalWritingCoinsType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.total_coins_card, parent, false);
            return new TotalCoinDetailsHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notif_card, parent, false);

            return new CardDetailsHolder(v);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Row 0 is the total card, so position 3 binds transaction index 2.
        if (!isDummyCardRequired) {
            if (getItemViewType(position) == TotalWritingCoinsType) {
                setUpLayoutForTotalCoins((TotalCoinDetailsHolder) holder, writinCoins);
            } else {
                setUpLayout((CardDetailsHolder) holder, position - 1);
            }


        } else {

            // In placeholder mode, position 1 gets a fixed icon and message and the text "some
            // time ago".
            if (getItemViewType(position) == TotalWritingCoinsType) {
                setUpLayoutForTotalCoins((TotalCoinDetailsHolder) holder, writinCoins);
            } else {
                CardDetailsHolder cardDetailsHolder = (CardDetailsHolder) holder;

                cardDetailsHolder.cardUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_round));
                cardDetailsHolder.cardNotifMessage.setText("Coins received through your writing will show up here. :)");
                cardDetailsHolder.cardNotifTime.setText("some time ago");


            }

        }

    }

    private void setUpLayoutForTotalCoins(TotalCoinDetailsHolder holder, long writingCoins) {

        holder.totalCoinsMessage.setText("Total coins : " + writingCoins);
    }

    /**
     * position is already an index into the transaction list, shifted down by one from the adapter
     * position.
     */
    private void setUpLayout(CardDetailsHolder holder, int position) {

        coinSingleTransaction = coinTransactions.get(position);
        holder.cardUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_round));

        if (coinSingleTransaction.getUserName() != null) {

            SpannableString userNameSpannable = new SpannableString(coinSingleTransaction.getUserName());
            SpannableStringBuilder str = new SpannableStringBuilder("");
            setStyleSpansForUserName(userNameSpannable);


            // A transaction type of "given" in any letter case means the user gave the coins; any
            // other value is shown as coins received.
            if (coinSingleTransaction.getTransacType().equalsIgnoreCase("given")) {
                // Builds, for example, "You have given <name>'s <content type> 10 coins!", keeping
                // the name's spans.
                str.append("You have given ").append(userNameSpannable).append("'s ").append(coinSingleTransaction.getContentType())
                        .append(" " + coinSingleTransaction.getCoins()).append(" coins!");
            } else {
                str.append(userNameSpannable);
                str.append(" has given your prompt ").append(String.valueOf(coinSingleTransaction.getCoins())).append(" coins! ");
            }

            holder.cardNotifMessage.setText(str);
            // LinkMovementMethod is needed for the name's ClickableSpan to receive taps.
            holder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            if (coinSingleTransaction.getTransacType().equalsIgnoreCase("given")) {
                holder.cardNotifMessage.setText("You have given " + coinSingleTransaction.getCoins() + " coins! Tap this to know.");
            } else {
                holder.cardNotifMessage.setText("You have received " + coinSingleTransaction.getCoins() + " coins for your prompt! ");
            }

        }
        // The stored time is passed to TimeHandler, which produces the text shown as the card's
        // time.
        holder.cardNotifTime.setText(timeHandler.getTimeDifference(coinSingleTransaction.getTime()));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the total card, whatever the list size.
        if (position == 0) {
            return TotalWritingCoinsType;
        } else {
            return coinTransactionsType;
        }
    }

    @Override
    public int getItemCount() {

        // One row per transaction plus the total card, so 3 transactions give 4 rows; placeholder
        // mode always gives 2.
        if (!isDummyCardRequired) {

            return coinTransactions.size() + 1;

        } else {
            return 2;
        }
    }

    /**
     * Makes the whole name bold and tappable. updateDrawState applies lightTextColor and removes
     * the underline that a ClickableSpan draws by default.
     */
    private void setStyleSpansForUserName(SpannableString userNameSpannable) {
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                Log.i("forcoins ", " implement on click username.");
                Toast.makeText(context, "Yet to be implemented!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.lightTextColor));
                ds.setUnderlineText(false);
            }
        };

        userNameSpannable.setSpan(bss, 0, userNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameSpannable.setSpan(clickableSpan, 0, userNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


    }


    /**
     * Holds the single text view for the total balance row.
     */
    public static class TotalCoinDetailsHolder extends RecyclerView.ViewHolder {

        TextView totalCoinsMessage;

        public TotalCoinDetailsHolder(@NonNull View itemView) {
            super(itemView);

            totalCoinsMessage = itemView.findViewById(R.id.coin_total);
        }
    }

    /**
     * Holds the icon, message and time views of a notif_card row, used for both transactions and
     * the placeholder.
     */
    public static class CardDetailsHolder extends RecyclerView.ViewHolder {

        ConstraintLayout notifLayout;
        ImageView cardUserImage;
        TextView cardNotifMessage, cardNotifTime;

        public CardDetailsHolder(@NonNull View itemView) {
            super(itemView);

            notifLayout = itemView.findViewById(R.id.notif_layout);
            cardUserImage = itemView.findViewById(R.id.user_image_container);
            cardNotifMessage = itemView.findViewById(R.id.notif_message);
            cardNotifTime = itemView.findViewById(R.id.notif_time);


        }
    }
}
