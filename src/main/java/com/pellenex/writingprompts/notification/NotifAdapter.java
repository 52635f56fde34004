/*
 * Turns a list of notification maps into cards in a RecyclerView. Each map's "type" value picks a
 * fixed phrase and decides where taps on the card lead: the prompt's story list, a story, a story
 * opened at the replied comments, or the sender's profile. Every card shows the sender's name in
 * bold, with that name tappable to open their profile. It also shows a relative time and a
 * circle-cropped avatar image that opens the same profile. Holders are reused, so each bind sets
 * the text, the image and every tap listener again from the map at that position.
 */
package com.pellenex.writingprompts.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListStoriesUnderAPromptActivity;
import com.pellenex.writingprompts.story.ShowStorySnippetActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses a single view type, so every item is inflated from the same card layout and bound through
 * the switch in onBindViewHolder.
 */
public class NotifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The same list object the caller passed in, not a copy. Every map needs "type", "userID",
     * "userName", "userImageURL" and "time". Depending on the type, a map also needs "promptID",
     * "storyID", "coins" or "commentIDArrayList".
     */
    private final List<Map<String, Object>> listOfNotif;
    /**
     * Used to start the target activities, to read the name color from resources, and as the Glide
     * context.
     */
    private final Context context;
    /**
     * Created once per adapter and applied only to the coins text in the "promptCoin" branch. The
     * user name gets its own bold span in setStyleSpansForUserName.
     */
    private final StyleSpan boldSpan;

    public NotifAdapter(List<Map<String, Object>> notifList, Context context) {
        this.listOfNotif = notifList;
        this.context = context;
        boldSpan = new StyleSpan(Typeface.BOLD);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card use the RecyclerView's layout
        // params, while leaving it to the RecyclerView to add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_card, parent, false);
        return new NotifHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns a NotifHolder.
        NotifHolder cardViewHolder = (NotifHolder) holder;

        // A Java switch on a String throws NullPointerException when the value is null, so "type"
        // must be present. Any value other than the five listed cases falls into the reply branch
        // at the end.
        switch ((String) (listOfNotif.get(position)).get("type")) {
            case "promptCoin": {
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");
                String promptID = (String) (listOfNotif.get(position)).get("promptID");
                // userName goes through toString, so any non-null object works; a missing
                // "userName" key throws NullPointerException here.
                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                // The bold and clickable spans are added to userName in place, before it is
                // appended, so that append copies them into sb.
                setStyleSpansForUserName(userName, userID, userImageURL);

                // For a "coins" value of 5 this builds "5 coins!", and the bold span covers
                // indexes 0 to 8, the whole string.
                SpannableString coins = new SpannableString(listOfNotif.get(position).get("coins").toString() + " coins!");
                coins.setSpan(boldSpan, 0, coins.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // For a name of four characters, the message reads "<name> has given your prompt 5
                // coins!". The spans from setStyleSpansForUserName cover only characters 0 to 4.
                sb.append(userName);
                sb.append(" has given your prompt ");
                sb.append(coins);

                cardViewHolder.cardNotifMessage.setText(sb);
                // LinkMovementMethod is what delivers taps to the ClickableSpan on the name.
                // Without it, the name would still be styled but tapping it would do nothing.
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                // The value is cast to Long and then unboxed into the long parameter. A missing
                // "time" throws NullPointerException, and a value stored as another number type,
                // such as Integer, throws ClassCastException.
                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                // The raw map value is handed to Glide as the load model, and circleCropTransform
                // makes the avatar round.
                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                // Listeners are set on every bind because the holder may have shown a different
                // notification before. Each setOnClickListener replaces the previous listener, so
                // a recycled card never keeps an old row's target.
                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                // promptID is an effectively final local, so each listener keeps the ID from the
                // row bound here, not from whatever the holder shows later.
                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that prompt
                        Intent intent = new Intent(context, ListStoriesUnderAPromptActivity.class);
                        intent.putExtra("promptID", promptID);
                        context.startActivity(intent);
                    }
                });


                // Taps on the message outside the name span lead to the same prompt as the card
                // itself.
                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that prompt
                        Intent intent = new Intent(context, ListStoriesUnderAPromptActivity.class);
                        intent.putExtra("promptID", promptID);
                        context.startActivity(intent);
                    }
                });

                break;
            }

            // Same as "promptCoin" but without the bold coins text; the map needs no "coins" key
            // here.
            case "prompt": {
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");
                String promptID = (String) (listOfNotif.get(position)).get("promptID");

                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                setStyleSpansForUserName(userName, userID, userImageURL);

                sb.append(userName);
                sb.append(" liked your prompt.");

                cardViewHolder.cardNotifMessage.setText(sb);
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that prompt
                        Intent intent = new Intent(context, ListStoriesUnderAPromptActivity.class);
                        intent.putExtra("promptID", promptID);
                        context.startActivity(intent);
                    }
                });


                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that prompt
                        Intent intent = new Intent(context, ListStoriesUnderAPromptActivity.class);
                        intent.putExtra("promptID", promptID);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            // Story likes carry "storyID" instead of "promptID", and card and message taps open
            // the story snippet screen.
            case "story": {
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");
                String storyID = (String) (listOfNotif.get(position)).get("storyID");

                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                setStyleSpansForUserName(userName, userID, userImageURL);

                sb.append(userName);
                sb.append(" liked your story.");

                cardViewHolder.cardNotifMessage.setText(sb);
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that story
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        intent.putExtra("storyID", storyID);
                        context.startActivity(intent);
                    }
                });


                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that story
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        intent.putExtra("storyID", storyID);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            // Same fields and tap targets as "story"; only the phrase appended after the name
            // differs.
            case "storyComment": {
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");
                String storyID = (String) (listOfNotif.get(position)).get("storyID");

                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                setStyleSpansForUserName(userName, userID, userImageURL);

                sb.append(userName);
                sb.append(" commented on your story.");

                cardViewHolder.cardNotifMessage.setText(sb);
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that story
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        intent.putExtra("storyID", storyID);
                        context.startActivity(intent);
                    }
                });


                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open that story
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        intent.putExtra("storyID", storyID);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            // Reads no prompt or story ID. The avatar, the card, the message and the name all open
            // the follower's profile.
            case "follow": {
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");

                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                setStyleSpansForUserName(userName, userID, userImageURL);

                sb.append(userName);
                sb.append(" followed you!");

                cardViewHolder.cardNotifMessage.setText(sb);
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                // For a follow, the card has no other content to open, so this repeats the avatar
                // and name action.
                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open the follower's profile
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });


                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open the follower's profile
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });
                break;
            }

            // Any other type is treated as a reply to a comment
            default: {
                // Reached for "type" values not matched above, and built as a comment-reply
                // notification.
                String userID = (String) (listOfNotif.get(position)).get("userID");
                String userImageURL = (String) (listOfNotif.get(position)).get("userImageURL");
                String storyID = (String) (listOfNotif.get(position)).get("storyID");
                // Cast to a raw ArrayList, so a value of another type throws ClassCastException
                // here, while a missing key leaves it null. The cast also makes putExtra below
                // pick its Serializable overload.
                final ArrayList commentIDList = (ArrayList) (listOfNotif.get(position)).get("commentIDArrayList");

                SpannableString userName = new SpannableString(listOfNotif.get(position).get("userName").toString());
                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                setStyleSpansForUserName(userName, userID, userImageURL);

                sb.append(userName);
                sb.append(" replied to your comment.");

                cardViewHolder.cardNotifMessage.setText(sb);
                cardViewHolder.cardNotifMessage.setMovementMethod(LinkMovementMethod.getInstance());

                String notifTime = getTimeDifference((Long) (listOfNotif.get(position)).get("time"));
                cardViewHolder.cardNotifTime.setText(notifTime);

                Glide.with(context).load(listOfNotif.get(position).get("userImageURL"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(cardViewHolder.cardUserImage);

                cardViewHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileForThisUser(userName, userID, userImageURL);
                    }
                });

                cardViewHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open the story with the replied comments
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        intent.putExtra("storyID", storyID);
                        // The extra "isReplyActivity" = true, together with the comment ID list,
                        // is what separates this from the plain story opening used by "story" and
                        // "storyComment".
                        intent.putExtra("isReplyActivity", true);
                        intent.putExtra("commentIDsArray", commentIDList);
                        context.startActivity(intent);
                    }
                });


                cardViewHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Open the story with the replied comments
                        Intent intent = new Intent(context, ShowStorySnippetActivity.class);
                        // Identical to the card listener above, so a tap on the message text
                        // outside the name leads to the same story and comments.
                        intent.putExtra("storyID", storyID);
                        intent.putExtra("isReplyActivity", true);
                        intent.putExtra("commentIDsArray", commentIDList);
                        context.startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Changes the given SpannableString in place, adding a bold span and a clickable span over its
     * whole length. For an empty name, both spans have zero length, so there is nothing to tap.
     */
    private void setStyleSpansForUserName(SpannableString userName, String userID, String userImageURL) {
        // A new local span on each call, separate from the field of the same name, so each name
        // carries its own span object.
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ClickableSpan clickableSpanUserName = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // userName, userID and userImageURL are captured from the call, so tapping the
                // name opens the same profile as tapping the avatar.
                openProfileForThisUser(userName, userID, userImageURL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.lightTextColor));
                ds.setUnderlineText(false);
            }
        };

        // With SPAN_EXCLUSIVE_EXCLUSIVE, text appended right after the name in sb does not extend
        // the bold or clickable span.
        userName.setSpan(boldSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userName.setSpan(clickableSpanUserName, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Opens the profile screen in other-user mode. The name is flattened with toString, so only
     * its characters reach the extra, without any spans.
     */
    private void openProfileForThisUser(SpannableString userName, String userID, String userImageURL) {
        Intent intent = new Intent(context, PromptsBySpecificUserActivity.class);
        intent.putExtra("isOtherProfile", true);
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName.toString());
        intent.putExtra("userImageURL", userImageURL);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so it follows the current size of
        // the caller's list.
        return this.listOfNotif.size();
    }

    /**
     * Formats the notification time relative to now. A minResolution of 0 allows the smallest
     * unit, so a time 3 minutes in the past gives text such as "3 minutes ago" in an English
     * locale.
     */
    public String getTimeDifference(long notifTime) {
        //get current time
        long currentTime = System.currentTimeMillis();

        // The time is compared with the clock at bind time, so the text only changes when the row
        // is bound again.
        CharSequence relativeTimeSpan = DateUtils.getRelativeTimeSpanString(notifTime, currentTime, 0);
        // If the platform returns empty text, the fixed phrase below is shown instead, so the time
        // view is never blank.
        if(!relativeTimeSpan.toString().equals(""))
            return relativeTimeSpan.toString();

        else
            return "some time ago";
    }

    /**
     * Looks up the four child views once per inflated card, so binds do not repeat findViewById.
     */
    public static class NotifHolder extends RecyclerView.ViewHolder {
        ConstraintLayout notifLayout;
        ImageView cardUserImage;
        TextView cardNotifMessage;
        TextView cardNotifTime;


        public NotifHolder(View itemView) {
            super(itemView);
            // Each ID must exist in notif_card; if one is missing, the field is null and the bind
            // that uses it fails.
            notifLayout = itemView.findViewById(R.id.notif_layout);
            cardUserImage = itemView.findViewById(R.id.user_image_container);
            cardNotifMessage = itemView.findViewById(R.id.notif_message);
            cardNotifTime = itemView.findViewById(R.id.notif_time);
        }
    }
}
