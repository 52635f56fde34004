/*
 * Backs a RecyclerView of writing prompts: unless isPromptsFeedOrGenre is 1, position 0 is a
 * sort-options row and every later position is a prompt card; otherwise every position is a card.
 * Each card is filled from one UserPrompts in mUserPromptsArrayList. Taps on the card open story
 * lists, the story editor or a user's prompts through intent extras. Upvotes, bookmarks, follows
 * and coins are passed to UpvoteHandler, BookmarkHandler, FollowHandler and GiveCoinsDialog. The
 * signed-in user's bookmark and following maps are read once in the constructor and shared by
 * every card's listeners. getItemCount, getItemViewType and the index shift in onBindViewHolder
 * must agree on whether the top row exists.
 */
package com.pellenex.writingprompts;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.coinsReward.CoinDetailsUnderContent;
import com.pellenex.writingprompts.coinsReward.GiveCoinsDialog;
import com.pellenex.writingprompts.follow.FollowHandler;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListStoriesUnderAPromptActivity;
import com.pellenex.writingprompts.story.WriteStoryActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.BiMap;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromptsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Prompts shown as cards; with the top row present, list index is adapter position minus one,
     * and several click listeners read this list by index at tap time rather than at bind time.
     */
    private ArrayList<UserPrompts> mUserPromptsArrayList;
    private Context mContext;
    private ArrayList<String> userPromptKeys;
    private User mUser;
    private final int accentColor;
    private final int sideTextColor;
    /**
     * Starts as an empty map and is replaced by the user's bookmarks only when a user is passed
     * in; the tap listeners still test it for null before copying its values.
     */
    private Map<String, String> userBookmarks = new HashMap<>();
    /**
     * Stays null when no user is passed in, in which case the profile intents carry a null key
     * array.
     */
    private BiMap<String, String> userBookmarkKeys;
    /**
     * Stays null without a user; the follow icon is set from the prompt only when both this map
     * and mUser are non-null.
     */
    private Map<String, String> userFollowing;
    /**
     * Support fragment manager used for the coin dialog; the sort dialog in showDialog uses the
     * framework manager instead.
     */
    private final FragmentManager fragmentManager;
    private boolean firstSpinner = true;

    private PromptsViewHolder promptsViewHolder;

    private Boolean isProfile = false;

    private Boolean isOtherProfile = isProfile;

    private int AD_DISPLAY_FREQUENCY = 0;
    /**
     * View type of the sort row; getItemViewType returns it only for position 0 when
     * isPromptsFeedOrGenre is not 1.
     */
    private final int TOP_OPTIONS_TYPE = 0;
    private final int POST_TYPE = 1;
    /**
     * Not returned by getItemViewType; onCreateViewHolder would build a prompt card for it through
     * its default case.
     */
    private final int AD_TYPE = 2;
    /**
     * A value of 1 means no sort row, so positions map straight to list indexes; any other value
     * adds the row at position 0.
     */
    int isPromptsFeedOrGenre = 0;

    /**
     * Both tags are compared with MasterPromptsFeedFragment.getCurrentFragmentTag() to choose the
     * spinner position and the tag passed to the sort dialog.
     */
    private final String RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment";
    private final String SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";

    /**
     * mContext must be an AppCompatActivity, since it is cast to one both here and in showDialog;
     * otherwise a ClassCastException is thrown.
     */
    public PromptsFeedAdapter(ArrayList<UserPrompts> mUserPromptsArrayList, Context mContext, User mUser, int isPromptsFeedOrGenre) {
        this.mUserPromptsArrayList = mUserPromptsArrayList;
        this.mContext = mContext;
        this.mUser = mUser;
        // Without a user, the bookmark map keeps its empty default, and the bookmark-key and
        // following maps stay null.
        if (this.mUser != null) {
            this.userBookmarks = mUser.getBookmarks();
            this.userBookmarkKeys = mUser.getBookmarkBiMap();
            this.userFollowing = mUser.getFollowing();
        }
        this.isPromptsFeedOrGenre = isPromptsFeedOrGenre;
        // Colors are resolved once here and reused for every card's like button.
        this.accentColor = ContextCompat.getColor(mContext, R.color.colorAccent);
        this.sideTextColor = ContextCompat.getColor(mContext, R.color.colorSideText);
        fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
    }


    //creates the view holder for the sort options row or for a prompt card
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default case returns a prompt card too, so any view type other than the top one gets
        // the card layout.
        switch (viewType){
            case TOP_OPTIONS_TYPE:
                return new TopOptionsHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.options_on_top_of_promptsfeed, parent, false));
            case POST_TYPE:

                    return new PromptsViewHolder(
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.userprompts_card_view, parent, false));
            default:
                return new PromptsViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.userprompts_card_view, parent, false));

        }
    }

    //binds either the sort options row or a prompt card, depending on getItemViewType()
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //this tells which type of view holder is bound
        switch (holder.getItemViewType()){
            case TOP_OPTIONS_TYPE:
                String currentTabTag = MasterPromptsFeedFragment.getCurrentFragmentTag();
                // Defaults to the recent tab: any tag other than the upvotes one keeps spinner
                // position 0 and passes the recent tag.
                String tagToPass = RECENT_PROMPTS_FRAGMENT_TAG;
                int spinnerPosition = 0;

                switch (currentTabTag){
                    case RECENT_PROMPTS_FRAGMENT_TAG : break;
                    case SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG :
                        spinnerPosition = 1;
                        tagToPass = SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG;
                        break;
                }

                TopOptionsHolder top_options_holder = (TopOptionsHolder) holder;

                // Reselects the spinner on each bind so it shows the tab that is active now, for
                // example position 1 when the upvotes fragment is current.
                top_options_holder.mSpinner.setSelection(spinnerPosition, true);
                //make spinner unclickable and show dialog fragment on click
                top_options_holder.mSpinner.setClickable(false);
                // Copied into an effectively final local so the anonymous touch listener can
                // capture it.
                String finalTagToPass = tagToPass;
                top_options_holder.mSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_DOWN:
                                showDialog(finalTagToPass);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return true;
                    }
                });
                break;
            default:
                // New handler instances are made on each bind; the listeners below keep the ones
                // from their own bind.
                final UpvoteHandler mUpvoteHandler = new UpvoteHandler();
                final BookmarkHandler bookmarkHandler = new BookmarkHandler();
                final UserService mUserService = UserService.getInstance();

                final PromptsViewHolder promptsViewHolder = (PromptsViewHolder) holder;
                // Drops the sort row from the count: with the row present, position 3 reads list
                // index 2; with isPromptsFeedOrGenre at 1, position 3 reads index 3.
                final int index = isPromptsFeedOrGenre == 1 ? position : position-1;
                final UserPrompts userPrompt = mUserPromptsArrayList.get(index);


                // All card binding up to the break runs only for a non-empty prompt. For a null or
                // empty prompt, no text, image or listener on the card is set, and the card is
                // hidden, so a reused card shows and takes taps for nothing of an earlier prompt.
                promptsViewHolder.itemView.setVisibility(View.INVISIBLE);
                if (userPrompt.getUserPrompt() != null && !userPrompt.getUserPrompt().equals("")) {
                    promptsViewHolder.itemView.setVisibility(View.VISIBLE);
                    promptsViewHolder.prompt_content.setText(userPrompt.getUserPrompt());
                // Text extras are re-read from the list by index when tapped, while promptObj and
                // storyIDArray come from the prompt captured at bind time.
                promptsViewHolder.constLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                            intent.putExtra("prompt", mUserPromptsArrayList.get(index).getUserPrompt());
                            intent.putExtra("promptID", mUserPromptsArrayList.get(index).getPromptID());
                            intent.putExtra("userID", mUserPromptsArrayList.get(index).getUserID());
                            intent.putExtra("userName", mUserPromptsArrayList.get(index).getUserName());
                            intent.putExtra("userImageURL", mUserPromptsArrayList.get(index).getUserImageURL());
                            intent.putExtra("promptObj", userPrompt);

                            // The story map's values are sent as an array of IDs, or null when the
                            // prompt has no story map.
                            intent.putExtra("storyIDArray", (userPrompt.getStories() != null) ? userPrompt.getStories().values().toArray(new String[0]) : null);
                            mContext.startActivity(intent);
                        }
                    });
                // Underlines the whole author name so it reads as a link to their prompts; without
                // a name, the plain fallback "User" is shown.
                if (userPrompt.getUserName() != null) {
                    SpannableString content = new SpannableString(userPrompt.getUserName());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    promptsViewHolder.card_username.setText(content);
                }
                else
                {
                    promptsViewHolder.card_username.setText("User");
                }

                    // Opens the story editor with only the prompt text, prompt ID and author ID,
                    // read from the list at tap time.
                    promptsViewHolder.card_write.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, WriteStoryActivity.class);
                            intent.putExtra("prompt", mUserPromptsArrayList.get(index).getUserPrompt());
                            intent.putExtra("promptID", mUserPromptsArrayList.get(index).getPromptID());
                            intent.putExtra("userID", mUserPromptsArrayList.get(index).getUserID());

                            mContext.startActivity(intent);
                    }
                });

                promptsViewHolder.card_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bookmark values are copied when tapped, not when bound, so the target
                        // activity gets the map's contents at that moment, or null for a missing
                        // map.
                        String[] bookmarkArray = (userBookmarks != null) ? userBookmarks.values().toArray(new String[0]) : null;
                        String[] bookmarkKeyArray = (userBookmarkKeys != null) ? userBookmarkKeys.values().toArray(new String[0]) : null;
                        Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                        intent.putExtra("bookmarks", bookmarkArray);
                        intent.putExtra("bookmarkkeys", bookmarkKeyArray);
                        intent.putExtra("userID", userPrompt.getUserID());
                        intent.putExtra("userName", userPrompt.getUserName());
                        intent.putExtra("userImageURL", userPrompt.getUserImageURL());

                        mContext.startActivity(intent);
                    }
                });


                // A non-empty avatar URL is loaded center-cropped with corners rounded by 16 px;
                // otherwise the default user icon is loaded with a circle crop, so a reused card
                // never keeps another author's picture.
                if (userPrompt.getUserImageURL() != null && !userPrompt.getUserImageURL().equals("")) {
                    RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(16));
                    Glide.with(mContext)
                            .load(userPrompt.getUserImageURL())
                            .apply(requestOptions)
                            .into(promptsViewHolder.card_userImage);
                } else {
                    Glide.with(mContext).asDrawable().load(R.mipmap.ic_userimage)
                            .apply(RequestOptions.circleCropTransform()).into(promptsViewHolder.card_userImage);
                }

                // Tapping the avatar opens the same author page with the same extras as tapping
                // the name.
                promptsViewHolder.card_userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String[] bookmarkArray = (userBookmarks != null) ? userBookmarks.values().toArray(new String[0]) : null;
                        String[] bookmarkKeyArray = (userBookmarkKeys != null) ? userBookmarkKeys.values().toArray(new String[0]) : null;
                        Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                        intent.putExtra("bookmarks", bookmarkArray);
                        intent.putExtra("bookmarkkeys", bookmarkKeyArray);
                        intent.putExtra("userID", userPrompt.getUserID());
                        intent.putExtra("userName", userPrompt.getUserName());
                        intent.putExtra("userImageURL", userPrompt.getUserImageURL());

                        mContext.startActivity(intent);
                    }
                });


                // Relative time text comes from the prompt itself; a prompt with no time shows a
                // fixed fallback.
                if (userPrompt.getTime() != null) {
                    promptsViewHolder.card_date.setText(userPrompt.getTimeDifference(userPrompt));
                } else {
                    promptsViewHolder.card_date.setText("some time ago");
                }


                // Label counts the entries of the story map, for example a map with 3 stories
                // gives "Read Stories (3)>", and a missing map gives 0.
                if (userPrompt.getStories() == null) {
                    promptsViewHolder.card_genre.setText("Read Stories (0)>");
                } else {
                    promptsViewHolder.card_genre.setText("Read Stories (" + userPrompt.getStories().values().size() + ")>");
                }


                // Same target and extras as tapping the card body, so both paths open the story
                // list identically.
                promptsViewHolder.card_genre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                        intent.putExtra("prompt", mUserPromptsArrayList.get(index).getUserPrompt());
                        intent.putExtra("promptID", mUserPromptsArrayList.get(index).getPromptID());
                        intent.putExtra("userID", mUserPromptsArrayList.get(index).getUserID());
                        intent.putExtra("userName", mUserPromptsArrayList.get(index).getUserName());
                        intent.putExtra("userImageURL", mUserPromptsArrayList.get(index).getUserImageURL());
                        intent.putExtra("promptObj", userPrompt);

                        intent.putExtra("storyIDArray", (userPrompt.getStories() != null) ? userPrompt.getStories().values().toArray(new String[0]) : null);

                        mContext.startActivity(intent);
                    }
                });

                promptsViewHolder.card_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing is handed off entirely to ShareHandler with the bound prompt.
                        ShareHandler.createDynamicLink(userPrompt, mContext );
                    }
                });

                // Sets the counter and like button to match the prompt's upvote state before the
                // listener is attached, so a reused card does not show the last prompt's state.
                mUpvoteHandler.setLikeButtonColor(userPrompt, promptsViewHolder.card_upvote, promptsViewHolder.card_likeButton, accentColor, sideTextColor);
                promptsViewHolder.card_likeButton.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        // Liking needs both a current user and a loaded logged-in user; otherwise
                        // a toast is shown and the login screen opens instead of recording a vote.
                        if (mUserService.getCurrentUser() != null && mUserService.getLoggedInUser() != null) {
                            mUpvoteHandler.handleUserUpvote(mContext, userPrompt, promptsViewHolder.card_upvote, promptsViewHolder.card_likeButton, sideTextColor, accentColor);
                        } else {
                            Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        // Unliking checks only for a current user before passing the tap to the
                        // same handleUserUpvote call used for liking.
                        if (mUserService.getCurrentUser() != null) {
                            mUpvoteHandler.handleUserUpvote(mContext, userPrompt, promptsViewHolder.card_upvote, promptsViewHolder.card_likeButton, sideTextColor, accentColor);
                        } else {
                            Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }

                });


                // State is applied before the click listener, so the icon reflects the prompt's
                // bookmark status before any tap.
                bookmarkHandler.setBookmarkButonState(mContext, promptsViewHolder.card_bookmark, userPrompt);
                bookmarkHandler.setBookmarkButtonClickListener(mContext, promptsViewHolder.card_bookmark, userPrompt, mUserService);

                Log.i("mfollow ", " promptUserID "+userPrompt.getUserID() + " mUser "+mUser + " userfollowing "+userFollowing);


                    // The follow icon is shown on every card; its image is updated only when a
                    // user and following map exist, while the click listener is attached in every
                    // case and checks login itself.
                    promptsViewHolder.cardSmallFollowButton.setVisibility(View.VISIBLE);

                if(mUser != null && userFollowing != null)
                setSmallFollowButtonState(userPrompt, userFollowing, promptsViewHolder.cardSmallFollowButton);
                setSmallFollowButtonClick(mUserService, userPrompt, userFollowing, promptsViewHolder.cardSmallFollowButton);

                promptsViewHolder.cardReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "Coins to be given here!", Toast.LENGTH_SHORT).show();
                        // The coin dialog gets the adapter's user and the prompt captured at bind
                        // time.
                        showCoinDialog(mUserService, mUser, userPrompt);

                    }
                });
            }
                break;

        }


    }

    /**
     * Starts from a fresh CoinDetailsUnderContent; when the prompt has a coin map and someone is
     * signed in, it is replaced by the map's entry for the current user's ID, and when no one is
     * signed in, its coins given is set to 0. Without a coin map the fresh object is passed
     * unchanged.
     */
    private void showCoinDialog(UserService mUserService, User mUser, UserPrompts userPrompt) {

        CoinDetailsUnderContent coinDetails = new CoinDetailsUnderContent();
        if(userPrompt.getUserIDsWithCoins() != null) {
            if (mUserService.getCurrentUser() != null) {
                coinDetails = userPrompt.getUserIDsWithCoins().get(mUserService.getCurrentUserID());
            } else {
                coinDetails.setCoinsGiven(0);
            }
            // Logs the coins given under every user ID in the prompt's coin map.
            for(String it: userPrompt.getUserIDsWithCoins().keySet()){

                Log.i("forcoins ", " it key "+it + " coins "+userPrompt.getUserIDsWithCoins().get(it).getCoinsGiven());

            }
        }

        GiveCoinsDialog giveCoinsDialog = new GiveCoinsDialog(mContext, mUserService, mUser, userPrompt, coinDetails);

        // Shown through the support fragment manager taken from the activity in the constructor.
        giveCoinsDialog.show(fragmentManager, "give_coins_dialog");
    }

    /**
     * Icon is chosen from the prompt's isFollowed flag, not from the followings map passed in:
     * yellow icons in night mode, blue otherwise, with the "following" variant when the flag is
     * set.
     */
    private void setSmallFollowButtonState(UserPrompts clickedPrompt, Map<String, String> userFollowings, ImageView cardSmallFollowButton) {
        if(MainActivity.isNightModeOn)
            if(clickedPrompt.isFollowed){
                Log.i("mfollow ", " promptUserID "+clickedPrompt.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_following_yellow_24dp);
            }else {
                Log.i("mfollow 1", " promptUserID "+clickedPrompt.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_follow_yellow_24dp);
            }
        else if(clickedPrompt.isFollowed){
            Log.i("mfollow ", " promptUserID "+clickedPrompt.getUserID());
            cardSmallFollowButton.setImageResource(R.drawable.ic_following_blue_24dp);
        }else {
            Log.i("mfollow 1", " promptUserID "+clickedPrompt.getUserID());

            cardSmallFollowButton.setImageResource(R.drawable.ic_follow_blue_24dp);

        }
    }

    /**
     * Each tap toggles the follow state when someone is signed in: a followed author is
     * unfollowed, the user's own prompt is refused with a toast, and any other author is followed.
     * Without a signed-in user it sends them to login. Night mode changes only the icon color;
     * both branches otherwise do the same steps.
     */
    private void setSmallFollowButtonClick(UserService mUserService, UserPrompts clickedPrompt, Map<String, String> userFollowings, ImageView cardSmallFollowButton) {
        cardSmallFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(MainActivity.isNightModeOn) {
                    if (mUserService.getCurrentUser() != null) {
                        if (clickedPrompt.isFollowed) {
                            Log.i("mfollow ", " promptUserID " + clickedPrompt.getUserID());
                            cardSmallFollowButton.setImageResource(R.drawable.ic_follow_yellow_24dp);
                            // The flag is kept on the prompt object, so this card shows the new
                            // state the next time it is bound.
                            clickedPrompt.isFollowed = false;
                            // Two writes keep both sides in step: the author loses this follower
                            // and the current user loses the following entry.
                            FollowHandler.removeFollowerFromOtherUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.removeFollowingFromThisUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Unfollowed : " + clickedPrompt.getUserName(), Toast.LENGTH_SHORT).show();

                        } else if (clickedPrompt.getUserID().equals(mUserService.getCurrentUserID())) {
                            Toast.makeText(mContext, "Can't follow yourself! :)", Toast.LENGTH_SHORT).show();

                        } else {
                            Log.i("mfollow 1", " promptUserID " + clickedPrompt.getUserID());

                            cardSmallFollowButton.setImageResource(R.drawable.ic_following_yellow_24dp);
                            clickedPrompt.isFollowed = true;
                            // Mirror of the unfollow path: the author gains a follower and the
                            // current user gains a following entry.
                            FollowHandler.addFollowerToOtherUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.addFollowingToThisUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Followed : " + clickedPrompt.getUserName(), Toast.LENGTH_SHORT).show();

                        }


                    } else {
                        Toast.makeText(mContext, "Please signup/login to follow!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }else{
                    //the night mode is off

                    if (mUserService.getCurrentUser() != null) {
                        if (clickedPrompt.isFollowed) {
                            Log.i("mfollow ", " promptUserID " + clickedPrompt.getUserID());
                            cardSmallFollowButton.setImageResource(R.drawable.ic_follow_blue_24dp);
                            clickedPrompt.isFollowed = false;
                            FollowHandler.removeFollowerFromOtherUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.removeFollowingFromThisUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Unfollowed : " + clickedPrompt.getUserName(), Toast.LENGTH_SHORT).show();

                        } else if (clickedPrompt.getUserID().equals(mUserService.getCurrentUserID())) {
                            Toast.makeText(mContext, "Can't follow yourself! :)", Toast.LENGTH_SHORT).show();

                        } else {
                            Log.i("mfollow 1", " promptUserID " + clickedPrompt.getUserID());
                            cardSmallFollowButton.setImageResource(R.drawable.ic_following_blue_24dp);
                            clickedPrompt.isFollowed = true;
                            FollowHandler.addFollowerToOtherUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.addFollowingToThisUser(mUserService, clickedPrompt.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Followed : " + clickedPrompt.getUserName(), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(mContext, "Please signup/login to follow!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Uses the framework android.app.FragmentManager, not the support one, so
     * FilterOptionsDialogFragment is shown through that manager; a dialog already showing under
     * the same tag is removed first, so repeated taps leave only one open.
     */
    private void showDialog(String fragTag) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        android.app.FragmentManager fm = ((AppCompatActivity) mContext).getFragmentManager();
        final String FRAGMENT_OPTIONS_TAG = "fragment_sort_options";
        Fragment prev = fm.findFragmentByTag(FRAGMENT_OPTIONS_TAG);
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        // Create and show the dialog
        Bundle bundle = new Bundle();
        // The dialog receives the current tab tag and a feed type of "prompt" as its arguments.
        bundle.putString("fragTag", fragTag);
        bundle.putString("feedType", "prompt");
        FilterOptionsDialogFragment sortOptionsDialogFrag = new FilterOptionsDialogFragment();
        sortOptionsDialogFrag.setArguments(bundle);
        sortOptionsDialogFrag.show(fm,
                        FRAGMENT_OPTIONS_TAG);
    }


    //returns the size of the recyclerview
    @Override
    public int getItemCount() {
        // With the sort row present, the count is one more than the list size, for example 5
        // prompts give 6 items; with isPromptsFeedOrGenre at 1 it equals the list size.
        if(isPromptsFeedOrGenre == 1)
            return mUserPromptsArrayList.size();
        else
            //added 1 for the sort options row on top
        return (mUserPromptsArrayList.size() +1);
    }

    //returns the view type for the given position
    @Override
    public int getItemViewType(int position) {
        // Must match getItemCount and the index shift in onBindViewHolder: only position 0, and
        // only when the sort row is present, gets the top options type.
        if(isPromptsFeedOrGenre == 1)
            return POST_TYPE;
        else {
            if (position == 0) {
                return TOP_OPTIONS_TYPE;
            } else {
                return POST_TYPE;
            }
        }
    }

    //generic list content view holder
    public static class PromptsViewHolder extends RecyclerView.ViewHolder {
        public TextView card_content;
        public TextView card_date;
        public TextView card_upvote;
        public TextView card_genre;
        private ImageView card_bookmark;
        public Button card_write;
        public TextView card_writeStory;
        private final ImageView card_userImage;
        private final TextView card_username;
        public TextView prompt_content;
        public LikeButton card_likeButton;
        public TextView prompt_upvote;
        public ImageView card_share;
        public ConstraintLayout constLayout;
        private final ImageView cardSmallFollowButton;

        public ImageView cardReward;


        public PromptsViewHolder(View itemView) {
            super(itemView);

            prompt_content = (TextView)itemView.findViewById(R.id.prompt);
            card_userImage = (ImageView)itemView.findViewById(R.id.userImage);
            card_username = (TextView)itemView.findViewById(R.id.user_name);
            card_share = (ImageView)itemView.findViewById(R.id.share);
            card_date = (TextView)itemView.findViewById(R.id.date_tv);
            card_upvote = (TextView)itemView.findViewById(R.id.likesCount);
            card_bookmark = (ImageView)itemView.findViewById(R.id.bookmark_imageView);
            card_genre = (TextView)itemView.findViewById(R.id.genre_tv);
            card_likeButton = (LikeButton)itemView.findViewById(R.id.star_button);
            card_write = (Button)itemView.findViewById(R.id.write_story);
            constLayout = (ConstraintLayout)itemView.findViewById(R.id.const_layout);
            cardSmallFollowButton = itemView.findViewById(R.id.small_follow_img);

            cardReward = itemView.findViewById(R.id.give_reward);
        }
    }

    /**
     * Holds the sort spinner for the row above the prompts; its touch handling is set in
     * onBindViewHolder.
     */
    public static class TopOptionsHolder extends RecyclerView.ViewHolder {
        Spinner mSpinner;

        public TopOptionsHolder(View itemView) {
            super(itemView);
            mSpinner = (Spinner) itemView.findViewById(R.id.sort_spinner);
        }
    }
}
