/*
 * Feeds a RecyclerView with one header row followed by story cards: position 0 holds a sort
 * spinner and each later position shows the story at list index position minus one. Binding a card
 * fills the snippet, the author name and avatar (via Glide), a relative time, and the prompt text
 * looked up by story ID. Card taps open ShowStoryActivity, and author taps open the author's
 * profile. Upvotes go to UpvoteHandler with this adapter as the listener, and its
 * upvoteHandlerUpdateUI callback flips the story's like state and count. Signed-out users who
 * upvote or flag are shown a toast and sent to LoginActivity.
 */
package com.pellenex.writingprompts.story;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.CardOptionsHandler;
import com.pellenex.writingprompts.FilterOptionsDialogFragment;
import com.pellenex.writingprompts.LikeHandler;
import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.ShareHandler;
import com.pellenex.writingprompts.UpvoteHandler;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Adapter whose row count is always one more than the story list, because of the header row at
 * position 0; it also acts as the upvote listener it hands to UpvoteHandler.
 */
class ListStoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UpvoteHandler.StoryUpvoteListener {

    /**
     * Used for Glide, for starting activities and for the fragment manager; showDialog casts it to
     * AppCompatActivity, so the header dialog needs an activity context.
     */
    private final Context mContext;
    /**
     * Held as passed in; the story at index i is shown at adapter position i + 1.
     */
    private final ArrayList<UserStories> userStoryList;
    private final UserService mUserService;
    private final UpvoteHandler mUpvoteHandler;
    /**
     * Set to this adapter in the constructor and passed to every upvote call, so the handler
     * reports back through upvoteHandlerUpdateUI.
     */
    private UpvoteHandler.StoryUpvoteListener mStoryUpvoteListener;
    /**
     * Keyed by story ID; the value's prompt text is shown on that story's card.
     */
    private final LinkedHashMap<String, UserPrompts> promptWithStoryIDs;
    private boolean isNoStoriesHere = false;
    /**
     * Both colors are resolved once in the constructor: the accent color marks a liked count and
     * the side-text color marks an unliked one.
     */
    private final int sideTextColor;
    private final int accentColor;
    /**
     * View type of the header row at position 0; STORY (1) is used for every other position.
     */
    private final int TOP_OPTIONS_TYPE = 0;
    /**
     * Compared with MasterStoryFragment.getCurrentFragmentTag() to choose the spinner entry and
     * the tag passed to the filter dialog.
     */
    private final String RECENT_STORIES_FRAGMENT_TAG = "recent_stories_fragment";
    private final String SORTED_BY_LIKES_STORIES_FRAGMENT_TAG = "likes_stories_fragment";
    private final int STORY = 1;


    public ListStoriesAdapter(Context context, ArrayList<UserStories> userStories, LinkedHashMap<String, UserPrompts> promptWithStoryIDs) {
        mContext = context;
        userStoryList = userStories;
        isNoStoriesHere = isNoStoriesHere;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(context, R.color.colorSideText);
        mUserService = UserService.getInstance();
        mUpvoteHandler = new UpvoteHandler();
        this.promptWithStoryIDs = promptWithStoryIDs;
        mStoryUpvoteListener = this;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the header falls back to a story card, so the default case
        // inflates the same layout as STORY.
        switch (viewType) {
            case TOP_OPTIONS_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_on_top_of_promptsfeed, parent, false);
                return new TopOptionsHolder(view);
            }
            case STORY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userstories_feedcard, parent, false);
                return new StoryViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userstories_feedcard, parent, false);
                return new StoryViewHolder(view);
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The header branch never touches userStoryList, so it works even when the list is empty.
        if (holder.getItemViewType() == TOP_OPTIONS_TYPE) {

            String tagToPass = "";
            int itemPos = 0;

            // Maps the current tag to a spinner index: the recent tag gives 0, the likes tag gives
            // 1, and any other tag is treated as recent (0). A String switch throws
            // NullPointerException on null, so the tag must be non-null here.
            switch (MasterStoryFragment.getCurrentFragmentTag()) {
                case RECENT_STORIES_FRAGMENT_TAG: {
                    itemPos = 0;
                    tagToPass = RECENT_STORIES_FRAGMENT_TAG;
                    break;
                }
                case SORTED_BY_LIKES_STORIES_FRAGMENT_TAG: {
                    itemPos = 1;
                    tagToPass = SORTED_BY_LIKES_STORIES_FRAGMENT_TAG;
                    break;
                }

                default: {
                    itemPos = 0;
                    tagToPass = RECENT_STORIES_FRAGMENT_TAG;
                    break;
                }

            }
            TopOptionsHolder topOptionsHolder = (TopOptionsHolder) holder;
            topOptionsHolder.mSpinner.setSelection(itemPos, true);
            // The spinner's own dropdown is kept closed: the touch listener below consumes every
            // event by returning true, and only ACTION_DOWN opens the filter dialog instead.
            topOptionsHolder.mSpinner.setClickable(false);

            // The anonymous listener needs an effectively final copy of the tag chosen by the
            // switch.
            final String finalTagToPass = tagToPass;
            topOptionsHolder.mSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showDialog(finalTagToPass);
                    }
                    return true;
                }
            });

        } else {
            // The header shifts positions by one; for example, position 1 reads index 0 and
            // position 3 reads index 2.
            final UserStories userStory = userStoryList.get(position - 1);
            final StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
            // Only the stored snippet is shown, with "..." appended; the full text is left to
            // ShowStoryActivity.
            storyViewHolder.card_content.setText(userStoryList.get(position - 1).getStSnip() + "...");
            // INVISIBLE hides the edit control but keeps its space in the layout, so cards line up
            // the same way.
            storyViewHolder.cardEditStory.setVisibility(View.INVISIBLE);

            // The content text, the "read full story" view and the whole card each start
            // ShowStoryActivity with the same extras; a change to the extras has to be made in all
            // three listeners.
            storyViewHolder.card_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowStoryActivity.class);
                    intent.putExtra("storyID", userStory.getStID());
                    intent.putExtra("storyDownloadURL", userStory.getStURL());
                    intent.putExtra("userID", userStory.getUserID());
                    intent.putExtra("userName", userStory.getUserName());
                    intent.putExtra("userImageURL", userStory.getUserImageURL());
                    intent.putExtra("story", userStory);
                    intent.putExtra("promptID", userStory.getPromptID());
                    mContext.startActivity(intent);
                }
            });

            // The name is underlined so it reads as a link to the profile; a null name shows
            // "User" without an underline.
            if (userStory.getUserName() != null) {
                SpannableString content = new SpannableString(userStory.getUserName());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                storyViewHolder.card_username.setText(content);
            } else {
                storyViewHolder.card_username.setText("User");
            }

            storyViewHolder.card_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(userStory);
                }
            });

            // A non-empty URL is loaded with a center crop and 16-pixel rounded corners, while a
            // null or empty URL loads the bundled default image cropped to a circle.
            if (userStory.getUserImageURL() != null && !userStory.getUserImageURL().equals("")) {
                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(16));
                Glide.with(mContext)
                        .load(userStory.getUserImageURL())
                        .apply(requestOptions)
                        .into(storyViewHolder.card_userImage);
            } else {
                Glide.with(mContext)
                        .asDrawable()
                        .load(R.mipmap.ic_userimage)
                        .apply(RequestOptions.circleCropTransform())
                        .into(storyViewHolder.card_userImage);
            }

            storyViewHolder.card_userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(userStory);
                }
            });

            // A null time shows "some time ago"; otherwise the text comes from the story's
            // getTimeDifference.
            if (userStory.getTime() != null) {

                String diffDate = userStory.getTimeDifference(userStory);
                storyViewHolder.card_date.setText(diffDate);
            } else {
                storyViewHolder.card_date.setText("some time ago");
            }
            storyViewHolder.card_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(userStory);
                }
            });
            storyViewHolder.card_read_full_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowStoryActivity.class);
                    intent.putExtra("storyID", userStory.getStID());
                    intent.putExtra("storyDownloadURL", userStory.getStURL());
                    intent.putExtra("userID", userStory.getUserID());
                    intent.putExtra("userName", userStory.getUserName());
                    intent.putExtra("userImageURL", userStory.getUserImageURL());
                    intent.putExtra("story", userStory);
                    intent.putExtra("promptID", userStory.getPromptID());
                    mContext.startActivity(intent);
                }
            });

            // Runs on every bind so a reused holder shows this story's like state and count, not
            // the previous story's.
            setUpvoteButtonColor(userStory, storyViewHolder);

            // liked and unliked make the same call to the handler; the story's isLiked flag, not
            // the event, decides which way the count moves in upvoteHandlerUpdateUI.
            storyViewHolder.card_likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    if (mUserService.getCurrentUser() != null) {

                        mUpvoteHandler.handleUserStoryUpvote(mContext, userStory, mUserService, storyViewHolder.card_upvote, storyViewHolder.card_likeButton,
                                sideTextColor, accentColor, mStoryUpvoteListener);
                    } else {
                        // Re-applying the story's stored state reverts the button after the tap,
                        // so a signed-out user sees no change before being sent to log in.
                        setUpvoteButtonColor(userStory, storyViewHolder);
                        Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (mUserService.getCurrentUser() != null) {

                        mUpvoteHandler.handleUserStoryUpvote(mContext, userStory, mUserService, storyViewHolder.card_upvote, storyViewHolder.card_likeButton, sideTextColor, accentColor, mStoryUpvoteListener);
                    } else {
                        setUpvoteButtonColor(userStory, storyViewHolder);
                        Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }

            });

            storyViewHolder.constLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowStoryActivity.class);
                    intent.putExtra("storyID", userStory.getStID());
                    intent.putExtra("storyDownloadURL", userStory.getStURL());
                    intent.putExtra("userID", userStory.getUserID());
                    intent.putExtra("userName", userStory.getUserName());
                    intent.putExtra("userImageURL", userStory.getUserImageURL());
                    intent.putExtra("story", userStory);
                    intent.putExtra("promptID", userStory.getPromptID());
                    mContext.startActivity(intent);
                }
            });

            // The prompt text is looked up by story ID. It is set only when the map has a prompt
            // with non-null text; otherwise the label is left empty.
            storyViewHolder.promptTV.setText("");
            // Holders are reused, so clearing the text first keeps a missing prompt from showing a
            // previous card's prompt.
            UserPrompts prompt = promptWithStoryIDs.get(userStory.getStID());
            if (prompt != null) {
                if (prompt.getUserPrompt() != null) {
                    storyViewHolder.promptTV.setText(prompt.getUserPrompt());
                }
            }
            // The flag icon opens the card's popup menu only for a signed-in user; otherwise the
            // user is sent to LoginActivity.
            storyViewHolder.cardFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserService.getInstance().getCurrentUser() != null) {
                        CardOptionsHandler.onCardPopupMenuClick(storyViewHolder.cardFlag, userStory, mContext);
                    } else {
                        Toast.makeText(mContext, "Please signup/login to bookmark.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            // Hands the story to ShareHandler to build a share link.
            storyViewHolder.card_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "Yet to be implemented! ", Toast.LENGTH_LONG).show();
                    ShareHandler.createDynamicLinkForStory(userStory, mContext);
                }
            });
        }


    }


    /**
     * Any dialog already shown under "fragment_sort_options" is removed before a new one is shown,
     * so the tag names one dialog at a time; the arguments carry the current sort tag and the
     * "story" feed type.
     */
    private void showDialog(String fragTag) {
        FragmentManager fm = ((AppCompatActivity) mContext).getFragmentManager();
        Fragment frag = fm.findFragmentByTag("fragment_sort_options");
        if (frag != null)
            fm.beginTransaction().remove(frag).commit();
        Bundle arguments = new Bundle();
        arguments.putString("fragTag", fragTag);
        arguments.putString("feedType", "story");
        FilterOptionsDialogFragment filterOptionsFragment = new FilterOptionsDialogFragment();
        filterOptionsFragment.setArguments(arguments);
        filterOptionsFragment.show(fm, "fragment_sort_options");


    }

    /**
     * Toggles the story in memory and restyles the count view. Example: a liked story with 5 likes
     * becomes unliked with 4, in normal weight and side-text color; an unliked story with 5
     * becomes liked with 6, in bold accent color. The button passed in is not changed here.
     */
    @Override
    public void upvoteHandlerUpdateUI(UserStories liveInspirationStory, TextView dbLikeCount, LikeButton button) {
        if (liveInspirationStory.isLiked) {
            liveInspirationStory.isLiked = false;
            liveInspirationStory.storyLikeCount--;
            String likeCount = LikeHandler.getLikeInTextFrom(liveInspirationStory.storyLikeCount);
            dbLikeCount.setText("" + likeCount);
            dbLikeCount.setTextColor(sideTextColor);
            dbLikeCount.setTypeface(null, Typeface.NORMAL);
        } else {
            liveInspirationStory.isLiked = true;
            ++liveInspirationStory.storyLikeCount;
            String likeCount = LikeHandler.getLikeInTextFrom(liveInspirationStory.storyLikeCount);
            dbLikeCount.setText("" + likeCount);
            dbLikeCount.setTextColor(accentColor);
            dbLikeCount.setTypeface(dbLikeCount.getTypeface(), Typeface.BOLD);
        }
    }


    /**
     * Shared by the name, avatar and date listeners; it opens the author's list of prompts with
     * the author's ID, name and image URL as extras.
     */
    private void openProfile(UserStories story) {
        Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
        intent.putExtra("userID", story.getUserID());
        intent.putExtra("userName", story.getUserName());
        intent.putExtra("userImageURL", story.getUserImageURL());
        mContext.startActivity(intent);
    }

    /**
     * A null list gives 0 rows, with no header at all; an empty list gives 1 row, the header only.
     */
    @Override
    public int getItemCount() {
        if (userStoryList != null) {
            return userStoryList.size() + 1;
        }
        return 0;
    }

    /**
     * Shows the story's stored state without changing it, using the same text, color and weight
     * rules as upvoteHandlerUpdateUI, and also sets the button's liked state. The unliked branch
     * passes a null typeface, which resets the view to the default face rather than the current
     * one.
     */
    private void setUpvoteButtonColor(UserStories story, StoryViewHolder storyViewHolder) {
        if (story.isLiked) {
            String likeCount = LikeHandler.getLikeInTextFrom(story.storyLikeCount);
            storyViewHolder.card_upvote.setText("" + likeCount);
            storyViewHolder.card_likeButton.setLiked(true);
            storyViewHolder.card_upvote.setTextColor(accentColor);
            storyViewHolder.card_upvote.setTypeface(storyViewHolder.card_upvote.getTypeface(), Typeface.BOLD);
        } else {
            String likeCount = LikeHandler.getLikeInTextFrom(story.storyLikeCount);
            storyViewHolder.card_upvote.setText("" + likeCount);
            storyViewHolder.card_likeButton.setLiked(false);
            storyViewHolder.card_upvote.setTextColor(sideTextColor);
            storyViewHolder.card_upvote.setTypeface(null, Typeface.NORMAL);
        }
    }


    /**
     * Looks up each card view once when the holder is created, so binding only sets values and
     * listeners.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public TextView card_content, card_username, card_date, card_read_full_story,
                card_upvote, card_title, card_save, promptTV;
        private final ImageView card_userImage;
        private final ImageView cardFlag;
        public ImageView card_share;

        private final LikeButton card_likeButton;
        public TextView cardEditStory;
        public ConstraintLayout constLayout;


        public StoryViewHolder(View view) {
            super(view);

            card_content = view.findViewById(R.id.story);
            card_userImage = view.findViewById(R.id.userImage);
            card_username = view.findViewById(R.id.user_name);
            card_date = view.findViewById(R.id.date_tv);
            card_read_full_story = view.findViewById(R.id.read_full_story);
            card_upvote = view.findViewById(R.id.likesCount);
            card_likeButton = view.findViewById(R.id.star_button);
            constLayout = view.findViewById(R.id.const_layout);
            promptTV = view.findViewById(R.id.promptTV);
            cardFlag = view.findViewById(R.id.imageView2);
            cardEditStory = view.findViewById(R.id.edit_story);
            card_share = view.findViewById(R.id.share);
        }
    }

    /**
     * Holds the header row's sort spinner, whose selection and touch handling are set in
     * onBindViewHolder.
     */
    public static class TopOptionsHolder extends RecyclerView.ViewHolder {
        Spinner mSpinner;

        public TopOptionsHolder(View view) {
            super(view);
            mSpinner = view.findViewById(R.id.sort_spinner);
        }
    }

    /**
     * Only position 0 is the header; every other position, including any past the list's end,
     * reports STORY.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TOP_OPTIONS_TYPE;
        } else
            return STORY;
    }
}
