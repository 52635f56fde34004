/*
 * Shows a scrolling feed of writing prompts as cards, with an optional sort-options header row
 * above them. In feed mode, row 0 is the header and each later row reads the list element one
 * index lower. In genre mode, rows map one-to-one to list indexes and there is no header. Binding
 * a card fills its text and images, then attaches click handlers that capture that card's
 * UserPrompts item. Those handlers open the story list, story editor or author profile, or hand
 * likes, bookmarks, shares and follows to helper classes. Tapping the header's spinner opens a
 * sort dialog instead of the spinner's own drop-down.
 */
package com.pellenex.writingprompts;

import android.app.Fragment;
import android.app.FragmentManager;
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
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.follow.FollowHandler;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListStoriesUnderAPromptActivity;
import com.pellenex.writingprompts.story.WriteStoryActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PromptsFeedAdapterWithAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NATIVE_AD_VIEW_TYPE = 2;
    private Boolean isProfile = false, isOtherProfile = isProfile;
    private int AD_DISPLAY_FREQUENCY = 0;
    private final int TOP_OPTIONS_TYPE = 0, POST_TYPE = 1;
    private final String RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment", SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";
    private PromptsFeedAdapterWithAds.PromptsViewHolder promptsViewHolder;
    private final int accentColor, sideTextColor;
    /**
     * userBookmarks starts as an empty map and is replaced by the user's map when a user is given,
     * and that map may itself be null, hence the null checks in the profile click handlers.
     * userFollowing stays null without a user, which stops the follow icon from being set during
     * bind.
     */
    private Map<String, String> userBookmarks = new HashMap<>(), userFollowing;
    private Context mContext;
    private ArrayList<String> userPromptKeys;
    /**
     * Every post row casts its element to UserPrompts, so the list must hold only UserPrompts at
     * the indexes that post rows read; the header row has no element of its own.
     */
    private ArrayList<Object> userPromptsWithAdsList;
    private boolean firstSpinner = true;
    private User mUser;
    /**
     * A value of 1 selects genre mode with no header row; any other value selects feed mode with a
     * header at row 0.
     */
    int isPromptsFeedOrGenre = 0;

    /**
     * The caller's list is held by reference, so later changes to it show up on the next bind and
     * count query. mContext must be non-null here because both colours are resolved from it
     * straight away.
     */
    public PromptsFeedAdapterWithAds(ArrayList<Object> userPromptsWithAdsList, Context mContext, User mUser, int isPromptsFeedOrGenre) {
        this.userPromptsWithAdsList = userPromptsWithAdsList;

        this.mContext = mContext;
        this.mUser = mUser;
        if (this.mUser != null) {
            userBookmarks = mUser.getBookmarks();
            userFollowing = mUser.getFollowing();
        }
        this.isPromptsFeedOrGenre = isPromptsFeedOrGenre;
        // Both colours are resolved once instead of on every bind, and are passed to the upvote
        // handler to tint the like count and button.
        accentColor = ContextCompat.getColor(mContext, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(mContext, R.color.colorSideText);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any view type other than the header inflates a prompt card, so an unexpected type still
        // gets a PromptsViewHolder.
        switch (viewType) {
            case TOP_OPTIONS_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.options_on_top_of_promptsfeed, parent, false);
                return new PromptsFeedAdapterWithAds.TopOptionsHolder(view);

            case POST_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userprompts_card_view, parent, false);
                return new PromptsFeedAdapterWithAds.PromptsViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userprompts_card_view, parent, false);
                return new PromptsFeedAdapterWithAds.PromptsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // The adapter position is turned into a list index. For example, in feed mode row 3 reads
        // index 2, because row 0 is the header.
        int position;
        //in genre mode the adapter position maps directly to the list index
        if (isPromptsFeedOrGenre == 1)
            position = pos;
        else
            position = pos - 1;
        // Dispatch is by the holder's view type rather than by position, so a header holder is
        // never sent down the card path.
        switch (holder.getItemViewType()){

            case NATIVE_AD_VIEW_TYPE:
                Log.i("my toast ", " position " + pos
                        + " index for native " + position);
                break;

            case TOP_OPTIONS_TYPE:
                populateTopOptions(holder);
                break;

            case POST_TYPE:
                populatePromptsView(holder, position);
                break;
        }
    }

    private void populatePromptsView(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast requires a UserPrompts at this index; any other object would throw a
        // ClassCastException here.
        PromptsViewHolder promptsViewHolder = (PromptsViewHolder) holder;
        UserPrompts userPromptItems = (UserPrompts) userPromptsWithAdsList.get(position);


        // A null or empty prompt returns before anything is set, with the card hidden, so the
        // text, icons and listeners an earlier bind left on it are neither shown nor tapped.
        promptsViewHolder.itemView.setVisibility(View.INVISIBLE);
        if (userPromptItems.getUserPrompt() == null || userPromptItems.getUserPrompt().equals("")) {
            return;
        }
        promptsViewHolder.itemView.setVisibility(View.VISIBLE);

        promptsViewHolder.prompt_content.setText(userPromptItems.getUserPrompt());
        // Tapping the card body opens the story list with the same extras as the "Read Stories"
        // label further down. The listener captures this bind's item and replaces whatever an
        // earlier bind attached.
        promptsViewHolder.constLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent storyUnderPromptsIntent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                storyUnderPromptsIntent.putExtra("prompt", userPromptItems.getUserPrompt());
                storyUnderPromptsIntent.putExtra("promptID", userPromptItems.getPromptID());
                storyUnderPromptsIntent.putExtra("userID", userPromptItems.getUserID());
                storyUnderPromptsIntent.putExtra("userName", userPromptItems.getUserName());
                storyUnderPromptsIntent.putExtra("userImageURL", userPromptItems.getUserImageURL());
                storyUnderPromptsIntent.putExtra("promptObj", userPromptItems);
                // The values of the stories map are flattened into a String array. When the prompt
                // has no stories map the extra is null, and the receiving screen gets a null array
                // rather than an empty one.
                storyUnderPromptsIntent.putExtra("storyIDArray",
                        userPromptItems.getStories() != null ? userPromptItems.getStories().values().toArray(new String[0]) : null);
                mContext.startActivity(storyUnderPromptsIntent);

            }
        });

        // The underline span covers the whole name; for "Ann" it runs from 0 to 3. A missing name
        // shows the plain text "User" with no underline.
        if (userPromptItems.getUserName() != null) {
            SpannableString content = new SpannableString(userPromptItems.getUserName());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            promptsViewHolder.card_username.setText(content);
        } else {
            promptsViewHolder.card_username.setText("User");
        }

        // Fresh handler objects are made on every bind, and the listeners below close over them
        // together with this bind's item and holder.
        final UpvoteHandler mUpvoteHandler = new UpvoteHandler();
        final BookmarkHandler bookmarkHandler = new BookmarkHandler();
        final UserService mUserService = UserService.getInstance();
        new FollowHandler();

        promptsViewHolder.card_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                Intent writeStoryIntent = new Intent(mContext, WriteStoryActivity.class);
                writeStoryIntent.putExtra("prompt", userPromptItems.getUserPrompt());
                writeStoryIntent.putExtra("promptID", userPromptItems.getPromptID());
                writeStoryIntent.putExtra("userID", userPromptItems.getUserID());
                mContext.startActivity(writeStoryIntent);
            }
        });


        // The bookmarks sent to the profile screen are the values of the current user's bookmark
        // map, not the author's. The extra is null when that map is null.
        promptsViewHolder.card_username.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] userBookmarksArr = userBookmarks != null ? userBookmarks.values().toArray(new String[0]) : null;
                Intent profileIntent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                profileIntent.putExtra("bookmarks", userBookmarksArr);
                profileIntent.putExtra("userID", userPromptItems.getUserID());
                profileIntent.putExtra("userName", userPromptItems.getUserName());
                profileIntent.putExtra("userImageURL", userPromptItems.getUserImageURL());
                mContext.startActivity(profileIntent);
            }
        });

        // A null or empty URL falls back to the bundled user icon, cropped to a circle. Both
        // branches load into the same view, so Glide replaces the image an earlier bind left
        // there.
        if (userPromptItems.getUserImageURL() !=null && !userPromptItems.getUserImageURL().equals("")) {
            RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop()
                    , new RoundedCorners(16));
            Glide.with(mContext)
                    .load(userPromptItems.getUserImageURL())
                    .apply(requestOptions)
                    .into(promptsViewHolder.card_userImage);
        }
        else{
            Glide.with(mContext)
                    .asDrawable()
                    .load(R.mipmap.ic_userimage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(promptsViewHolder.card_userImage);
        }

        promptsViewHolder.card_userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] userBookmarksArr = userBookmarks != null ? userBookmarks.values().toArray(new String[0]) : null;
                Intent profileIntent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                profileIntent.putExtra("bookmarks", userBookmarksArr);
                profileIntent.putExtra("userID", userPromptItems.getUserID());
                profileIntent.putExtra("userName", userPromptItems.getUserName());
                profileIntent.putExtra("userImageURL", userPromptItems.getUserImageURL());
                mContext.startActivity(profileIntent);
            }
        });

        // When the prompt has a time, the relative text comes from getTimeDifference; otherwise a
        // fixed phrase is shown.
        if (userPromptItems.getTime() != null) {
            promptsViewHolder.card_date.setText(userPromptItems.getTimeDifference(userPromptItems));
        } else {
            promptsViewHolder.card_date.setText("some time ago");
        }


        // The label counts the stories map's entries; for example, three entries give "Read
        // Stories (3)>", and no map gives a count of 0.
        if (userPromptItems.getStories() == null) {
            promptsViewHolder.card_genre.setText("Read Stories (0)>");
        } else {
            promptsViewHolder.card_genre.setText("Read Stories (" + userPromptItems.getStories().values().size() + ")>");
        }
        promptsViewHolder.card_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent storyUnderPromptsIntent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                storyUnderPromptsIntent.putExtra("prompt", userPromptItems.getUserPrompt());
                storyUnderPromptsIntent.putExtra("promptID", userPromptItems.getPromptID());
                storyUnderPromptsIntent.putExtra("userID", userPromptItems.getUserID());
                storyUnderPromptsIntent.putExtra("userName", userPromptItems.getUserName());
                storyUnderPromptsIntent.putExtra("userImageURL", userPromptItems.getUserImageURL());
                storyUnderPromptsIntent.putExtra("promptObj", userPromptItems);
                storyUnderPromptsIntent.putExtra("storyIDArray",
                        userPromptItems.getStories() != null ? userPromptItems.getStories().values().toArray(new String[0]) : null);


                mContext.startActivity(storyUnderPromptsIntent);
            }
        });

        promptsViewHolder.card_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareHandler.createDynamicLink(userPromptItems, mContext);

            }
        });

        //manage like count
        mUpvoteHandler.setLikeButtonColor(userPromptItems, promptsViewHolder.card_upvote,
                promptsViewHolder.card_likeButton, accentColor, sideTextColor);

        // Liking requires both a current user and a logged-in user, while unliking checks only the
        // current user. Both branches pass identical arguments to handleUserUpvote, so nothing
        // here tells the handler which direction was pressed.
        promptsViewHolder.card_likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (mUserService.getCurrentUser() != null && mUserService.getLoggedInUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPromptItems, promptsViewHolder.card_upvote,
                            promptsViewHolder.card_likeButton, sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                //decrease like count
                if (mUserService.getCurrentUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPromptItems, promptsViewHolder.card_upvote,
                            promptsViewHolder.card_likeButton, sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(loginIntent);
                }

            }
        });

        //manage bookmarks
        bookmarkHandler.setBookmarkButonState(mContext, promptsViewHolder.card_bookmark, userPromptItems);

        // The bookmark icon state is set before the click listener, so the icon already matches
        // the stored bookmark when the first tap arrives.
        bookmarkHandler.setBookmarkButtonClickListener(mContext, promptsViewHolder.card_bookmark, userPromptItems, mUserService);

        Log.i("mfollow ", " promptUserID " + userPromptItems.getUserID()
                + " mUser " + mUser
                + " userfollowing " + userFollowing);

        // The follow icon is made visible on every bind, but its image is only updated when both
        // mUser and userFollowing exist. Otherwise it keeps the layout's default or the image from
        // the last item bound to this view. The click listener is attached in every case.
        promptsViewHolder.cardSmallFollowButton.setVisibility(View.VISIBLE);                          //set visibility true
        if (mUser != null && userFollowing != null)
            setSmallFollowButtonState(userPromptItems, userFollowing, promptsViewHolder.cardSmallFollowButton);
        setSmallFollowButtonClick(mUserService, userPromptItems, userFollowing, promptsViewHolder.cardSmallFollowButton);
    }

    /**
     * Syncs the header spinner with the currently shown sort fragment and routes taps on it to the
     * sort dialog, passing along which sort is active.
     */
    private void populateTopOptions(@NonNull RecyclerView.ViewHolder holder) {

        String fragTagToPass = RECENT_PROMPTS_FRAGMENT_TAG;
        int selectedIndex = 0;

        // A switch on a String throws a NullPointerException if the tag is null. An unrecognised
        // tag keeps the defaults of index 0 and the recent-prompts tag.
        switch (MasterPromptsFeedFragment.getCurrentFragmentTag()) {

            case RECENT_PROMPTS_FRAGMENT_TAG:
                selectedIndex = 0;
                fragTagToPass = RECENT_PROMPTS_FRAGMENT_TAG;
                break;

            case SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG:
                selectedIndex = 1;
                fragTagToPass = SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG;
                break;

        }

        TopOptionsHolder topOptionsHolder = (TopOptionsHolder) holder;
        // Passing true animates the change. For example, when the upvotes fragment is active the
        // spinner shows entry 1.
        topOptionsHolder.mSpinner.setSelection(selectedIndex, true);
        topOptionsHolder.mSpinner.setClickable(false);

        // The anonymous listener needs an effectively final variable, so the chosen tag is copied
        // before it is captured.
        String finalTagToPass = fragTagToPass;
        topOptionsHolder.mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event is consumed, so the spinner never receives the gesture that
                // would open its own drop-down. Only the down event opens the dialog, so one tap
                // opens it once.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }

                //the spinner opens the sort options dialog instead of its own drop-down
                showDialog(finalTagToPass);

                return true;

            }
        });


    }

    /**
     * The icon depends only on promptItem.isFollowed and MainActivity.isNightModeOn: yellow icons
     * at night and blue by day, in "following" or "follow" form.
     */
    private void setSmallFollowButtonState(UserPrompts promptItem, Map<String, String> userFollowing,
                                           ImageView cardSmallFollowButton) {
        if (MainActivity.isNightModeOn) {
            if (promptItem.isFollowed) {
                Log.i("mfollow ", " promptUserID " + promptItem.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_following_yellow_24dp);
            } else {
                Log.i("mfollow 1", " promptUserID " + promptItem.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_follow_yellow_24dp);
            }
        } else {
            if (promptItem.isFollowed) {
                Log.i("mfollow ", " promptUserID " + promptItem.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_following_blue_24dp);

            } else {
                Log.i("mfollow 1", " promptUserID " + promptItem.getUserID());
                cardSmallFollowButton.setImageResource(R.drawable.ic_follow_blue_24dp);
            }
        }
    }

    /**
     * On each tap, a logged-out user gets a toast and the login screen. Otherwise the item's
     * isFollowed flag decides between unfollowing and following, with a guard against following
     * yourself. The two night-mode branches differ only in icon colour.
     */
    private void setSmallFollowButtonClick(UserService mUserService,
                                           UserPrompts promptItem, Map<String, String> userFollowing, ImageView cardSmallFollowButton) {
        //set standard click listener regardless of day/night mode
        cardSmallFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isNightModeOn) {
                    if (mUserService.getCurrentUser() != null) {
                        if (promptItem.isFollowed) {
                            //un-follow
                            Log.i("mfollow ", " promptUserID " + promptItem.getUserID());
                            cardSmallFollowButton.setImageResource(R.drawable.ic_follow_yellow_24dp);
                            // The flag is changed on the list's own UserPrompts object, so the
                            // next tap and any later bind of this item see the new state without a
                            // reload.
                            promptItem.isFollowed = false;
                            // Two FollowHandler calls update each side of the relationship: the
                            // author's followers and the current user's following.
                            FollowHandler.removeFollowerFromOtherUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.removeFollowingFromThisUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Unfollowed : " + promptItem.getUserName(), Toast.LENGTH_SHORT).show();
                        } else {

                            // The prompt's user ID must be non-null here, since equals is called
                            // on it.
                            if (promptItem.getUserID().equals(mUserService.getCurrentUserID())) {
                                Toast.makeText(mContext, "Can't follow yourself! :)", Toast.LENGTH_SHORT).show();
                            } else {
                                //follow user
                                Log.i("mfollow 1", " promptUserID " + promptItem.getUserID());
                                cardSmallFollowButton.setImageResource(R.drawable.ic_following_yellow_24dp);
                                promptItem.isFollowed = true;
                                FollowHandler.addFollowerToOtherUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                                FollowHandler.addFollowingToThisUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                                Toast.makeText(mContext, "Followed : " + promptItem.getUserName(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(mContext, "Please signup/login to follow!", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(loginIntent);
                    }
                } else {
                    if (mUserService.getCurrentUser() != null) {
                        if (promptItem.isFollowed) {
                            //un-follow
                            Log.i("mfollow ", " promptUserID " + promptItem.getUserID());
                            cardSmallFollowButton.setImageResource(R.drawable.ic_follow_blue_24dp);
                            promptItem.isFollowed = false;
                            FollowHandler.removeFollowerFromOtherUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                            FollowHandler.removeFollowingFromThisUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                            Toast.makeText(mContext, "Unfollowed : " + promptItem.getUserName(), Toast.LENGTH_SHORT).show();
                        } else {

                            if (promptItem.getUserID().equals(mUserService.getCurrentUserID())) {
                                Toast.makeText(mContext, "Can't follow yourself! :)", Toast.LENGTH_SHORT).show();
                            } else {
                                //follow user
                                Log.i("mfollow 1", " promptUserID " + promptItem.getUserID());
                                cardSmallFollowButton.setImageResource(R.drawable.ic_following_blue_24dp);
                                promptItem.isFollowed = true;
                                FollowHandler.addFollowerToOtherUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                                FollowHandler.addFollowingToThisUser(mUserService, promptItem.getUserID(), mUserService.getCurrentUserID());
                                Toast.makeText(mContext, "Followed : " + promptItem.getUserName(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Please signup/login to follow!", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(loginIntent);
                    }
                }
            }
        });
    }

    /**
     * Shows the sort-options dialog with the active sort's tag and the feed type "prompt" as its
     * arguments.
     */
    private void showDialog(String fragmentTag) {
        // mContext must be an AppCompatActivity or this cast throws. The platform FragmentManager
        // is used, matching the android.app.Fragment import.
        FragmentManager fm = ((AppCompatActivity) mContext).getFragmentManager();                      //get fragment Manager
        Fragment prev = fm.findFragmentByTag("fragment_sort_options");                                //find any existing fragment with that tag
        // Removing any earlier dialog with the same tag keeps at most one sort dialog open when
        // the spinner is tapped again.
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();                                               //delete that fragment
        }
        Bundle bundle = new Bundle();
        bundle.putString("fragTag", fragmentTag);
        bundle.putString("feedType", "prompt");
        FilterOptionsDialogFragment filterOptionsDialogFragment = new FilterOptionsDialogFragment();
        filterOptionsDialogFragment.setArguments(bundle);
        filterOptionsDialogFragment.show(fm, "fragment_sort_options");                                 //finally show that fragment
    }

    /**
     * In feed mode, one extra row is counted for the header; for example, 10 prompts give 11 rows.
     * In genre mode, the count equals the list size.
     */
    @Override
    public int getItemCount() {
        if (isPromptsFeedOrGenre == 1)
            return userPromptsWithAdsList.size() ;
        return userPromptsWithAdsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // In feed mode row 0 returns the header type, and every other row returns POST_TYPE. The
        // element at the row's list index is read from the list, so that index must be valid.
        if (position == 0 && isPromptsFeedOrGenre != 1)
            return TOP_OPTIONS_TYPE;
        Object obj = userPromptsWithAdsList.get(isPromptsFeedOrGenre == 1 ? position : position - 1);
        return POST_TYPE;
    }

    /**
     * Holds the header's spinner, which is looked up once when the header view is inflated.
     */
    public static class TopOptionsHolder extends RecyclerView.ViewHolder {

        Spinner mSpinner;

        public TopOptionsHolder(@NonNull View itemView) {
            super(itemView);

            mSpinner = itemView.findViewById(R.id.sort_spinner);

        }
    }

    /**
     * Caches the card's child views so each bind sets text, images and listeners without searching
     * the layout again.
     */
    public static class PromptsViewHolder extends RecyclerView.ViewHolder {

        private final TextView card_username;
        public TextView card_date;
        public TextView card_content;
        public Button card_write;
        public ImageView card_share;
        private final ImageView card_userImage;
        public TextView card_upvote;
        private ImageView card_bookmark;
        public TextView card_genre;
        public TextView prompt_content;
        public TextView prompt_upvote;
        public LikeButton card_likeButton;
        public TextView card_writeStory;
        public ConstraintLayout constLayout;
        private final ImageView cardSmallFollowButton;


        /**
         * Each view is found by id once per inflated card. The fields are then reused across every
         * item that recycles into this holder, which is why bind sets or resets each of them.
         */
        public PromptsViewHolder(@NonNull View itemView) {
            super(itemView);
            prompt_content = itemView.findViewById(R.id.prompt);
            card_userImage = itemView.findViewById(R.id.userImage);
            card_username = itemView.findViewById(R.id.user_name);
            card_share = itemView.findViewById(R.id.share);
            card_date = itemView.findViewById(R.id.date_tv);
            card_upvote = itemView.findViewById(R.id.likesCount);
            card_bookmark = itemView.findViewById(R.id.bookmark_imageView);
            card_genre = itemView.findViewById(R.id.genre_tv);
            card_likeButton = itemView.findViewById(R.id.star_button);
            card_write = itemView.findViewById(R.id.write_story);
            constLayout = itemView.findViewById(R.id.const_layout);
            cardSmallFollowButton = itemView.findViewById(R.id.small_follow_img);
        }
    }
}
