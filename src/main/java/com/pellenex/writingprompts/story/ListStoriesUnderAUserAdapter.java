/*
 * Lists one user's stories as cards in a RecyclerView. For each position, onBindViewHolder takes a
 * UserStories item, looks up its prompt in the map keyed by story ID, and fills in the profile
 * user's name and image, a relative time and the upvote state. Tapping the snippet or "read full
 * story" opens ShowStoryActivity. Taps on the star go to UpvoteHandler, which is given this
 * adapter as its listener, so the count and colour change comes back through
 * upvoteHandlerUpdateUI. getItemViewType always returns STORY, so in practice the story card
 * layout is the one inflated.
 */
package com.pellenex.writingprompts.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LikeHandler;
import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.UpvoteHandler;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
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
 * The adapter is its own StoryUpvoteListener, so upvote results come back to the same object that
 * bound the cards and holds the colours.
 */
public class ListStoriesUnderAUserAdapter extends RecyclerView.Adapter<ListStoriesUnderAUserAdapter.ViewHolder>
    implements UpvoteHandler.StoryUpvoteListener
{

    private final Context mContext;
    /**
     * Passed to ShowStoryActivity as the "userID" extra; the name and image extras come from mUser
     * instead.
     */
    private final String mUserID;
    private final UserService mUserService;
    /**
     * Resolved once in the constructor: the accent colour marks a liked story's count and
     * sideTextColor an unliked one.
     */
    private final int accentColor;
    private final int sideTextColor;
    private final UpvoteHandler mUpvoteHandler;
    /**
     * Set to this in the constructor and passed to every handleUserStoryUpvote call.
     */
    private UpvoteHandler.StoryUpvoteListener mStoryUpvoteListener;
    private ArrayList<UserStories> userStoryList;
    /**
     * Every card shows this single user as its author, whatever the story.
     */
    private User mUser;
    /**
     * When true (viewing someone else's profile), the edit button on each card is hidden.
     */
    private boolean isOtherProfile = true;
    /**
     * View type constants for onCreateViewHolder; anything other than these two falls to the
     * default card_view_row layout.
     */
    private static final int PROMPT = 0;
    private static final int STORY = 1;
    /**
     * Maps a story ID to the prompt that story answers; onBindViewHolder looks it up with
     * getStID().
     */
    private LinkedHashMap<String, UserPrompts> promptWithStoryIDs;


    /**
     * Stores the given list and map references as they are, so the adapter reads whatever those
     * collections hold at bind time.
     */
    public ListStoriesUnderAUserAdapter(ArrayList<UserStories> userStoryList, Context context, User mUser, String mUserID, LinkedHashMap<String,
            UserPrompts> promptWithStoryIDs, boolean isOtherProfile) {
        this.mContext = context;
        this.userStoryList = userStoryList;
        this.mUser = mUser;
        this.mUserID = mUserID;
        this.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        this.sideTextColor = ContextCompat.getColor(context, R.color.colorSideText);
        this.mUserService = UserService.getInstance();
        this.mUpvoteHandler = new UpvoteHandler();
        this.mStoryUpvoteListener = this;
        this.promptWithStoryIDs = promptWithStoryIDs;
        this.isOtherProfile = isOtherProfile;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Typed as the base class, then cast on return; each branch builds a ViewHolder or its
        // PromptHolder subclass, so the cast holds.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType)
        {
            case STORY:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userstories_feedcard, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case PROMPT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userprompts_card_view, parent, false);
                viewHolder = new PromptHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_view_row, parent, false);
                viewHolder = new ViewHolder(view);
                break;

        }
        return (ViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The position indexes userStoryList directly, so the list must stay in step with
        // getItemCount.
        final UserStories userStory = userStoryList.get(position);

        // The flag image is hidden on every bind, including recycled cards.
        holder.cardFlag.setVisibility(View.INVISIBLE);

        // If there is no entry for this story ID, promptTV is emptied, so a recycled card does not
        // keep another story's prompt.
        final UserPrompts prompt = promptWithStoryIDs.get(userStory.getStID());

        if (prompt!=null)
        holder.promptTV.setText(prompt.getUserPrompt());
        else
        holder.promptTV.setText("");
        // The snippet always gets "..." appended, whether or not the story is longer.
        holder.card_content.setText(userStory.getStSnip() + "...");
        holder.card_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both this listener and the "read full story" one send the same extras. Passing
                // the whole UserStories object as "story" relies on it being Serializable or
                // Parcelable, as putExtra requires.
                Intent intent = new Intent(mContext, ShowStoryActivity.class);
                intent.putExtra("storyID", userStory.getStID());
                intent.putExtra("storyDownloadURL", userStory.getStURL());
                intent.putExtra("userID", mUserID);
                intent.putExtra("userName", mUser.getUserName());
                intent.putExtra("userImageURL", mUser.getUserImageURL());
                intent.putExtra("story", userStory);
                intent.putExtra("promptID", userStory.getPromptID());
                mContext.startActivity(intent);
            }
        });

        // The underline spans the full name (0 to length); a null name shows the plain text "User"
        // instead.
        if (mUser.getUserName() != null)
        {
            SpannableString content = new SpannableString(mUser.getUserName());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.card_username.setText(content);
        } else
            {
                holder.card_username.setText("User");

            }

        // A non-null, non-empty URL is loaded with a centre crop and 16-pixel rounded corners.
        // Otherwise the bundled user icon is shown circle-cropped. Glide replaces any earlier load
        // on the recycled ImageView.
        if (mUser.getUserImageURL() != null && !mUser.getUserImageURL().equals(""))
        {
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(
                            new CenterCrop(),
                            new RoundedCorners(16));

            Glide.with(mContext)
                    .load(mUser.getUserImageURL())
                    .apply(requestOptions)
                    .into(holder.card_userImage);
        } else
            {
                Glide.with(mContext)
                        .asDrawable()
                        .load(R.mipmap.ic_userimage)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.card_userImage);
            }
        // With no timestamp, the card shows a fixed "some time ago" rather than calling
        // getTimeDifference.
        if (userStory.getTime() != null)
        {
            String time = userStory.getTimeDifference(userStory);
            holder.card_date.setText(time);
        } else holder.card_date.setText("some time ago");

        //read full story
        holder.card_read_full_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, ShowStoryActivity.class);
                    intent.putExtra("storyID", userStory.getStID());
                    intent.putExtra("storyDownloadURL", userStory.getStURL());
                    intent.putExtra("userID", mUserID);
                    intent.putExtra("userName", mUser.getUserName());
                    intent.putExtra("userImageURL", mUser.getUserImageURL());
                    intent.putExtra("story", userStory);
                    intent.putExtra("promptID", userStory.getPromptID());
                    mContext.startActivity(intent);
                }
            });
        //set initial color for star
        setUpvoteButtonColor(userStory, holder);

        // Both liked and unLiked make the same handler call, so the handler decides the direction.
        // Signed-out users get a toast and are sent to LoginActivity instead.
        holder.card_likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton)
            {
                if (mUserService.getCurrentUser() != null)
                {
                    mUpvoteHandler.handleUserStoryUpvote(mContext , userStory, mUserService,
                            holder.card_upvote, holder.card_likeButton, sideTextColor, accentColor, mStoryUpvoteListener);
                } else
                    {
                        Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
            }

            @Override
            public void unLiked(LikeButton likeButton)
            {
                if (mUserService.getCurrentUser() != null)
                {
                    mUpvoteHandler.handleUserStoryUpvote(mContext, userStory, mUserService, holder.card_upvote, holder.card_likeButton, sideTextColor, accentColor, mStoryUpvoteListener);//uncheck star
                } else
                    {
                        Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
            }
        });
        // The button is only made INVISIBLE here. In the else branch it opens WriteStoryActivity
        // with just the story's promptID.
        if (isOtherProfile) // hide story edit button
        {
            holder.cardEditStory.setVisibility(View.INVISIBLE);
        }
        else holder.cardEditStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, WriteStoryActivity.class);
                intent.putExtra("promptID", userStory.getPromptID());
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Flips the shared UserStories object's isLiked flag and moves its count by one. For example,
     * a liked story with storyLikeCount 4 becomes unliked with 3, drawn in sideTextColor at normal
     * weight. Because the object itself changes, a later rebind through setUpvoteButtonColor shows
     * the same state.
     */
    @Override
    public void upvoteHandlerUpdateUI(UserStories userStories, TextView card_upvote, LikeButton card_likeButton)
    {

        // change back the upvote count and drawable to false
        if (userStories.isLiked)
        {
            userStories.isLiked = false;
            userStories.storyLikeCount--;
            // The count is formatted by LikeHandler.getLikeInTextFrom rather than shown as a raw
            // number.
            card_upvote.setText("" + LikeHandler.getLikeInTextFrom(userStories.storyLikeCount));
            card_upvote.setTextColor(sideTextColor);
            card_upvote.setTypeface(null, Typeface.NORMAL);
        }//change upvote to true
        else
            {
                userStories.isLiked = true;
                userStories.storyLikeCount++;
                card_upvote.setText("" + LikeHandler.getLikeInTextFrom(userStories.storyLikeCount));
                card_upvote.setTextColor(accentColor);
                // Bold keeps the view's current typeface family, while the unliked branch passes
                // null and so falls back to the default typeface.
                card_upvote.setTypeface(card_upvote.getTypeface(), Typeface.BOLD);
            }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items rather than failing.
        int count = 0;
        if (userStoryList != null)
        {
            count =  userStoryList.size();
        }
        return count;
    }

    /**
     * Sets the star and count from the story's stored state without changing the count. This
     * resets a recycled card's star to match the story being bound.
     */
    private void setUpvoteButtonColor (UserStories userStories, ViewHolder viewHolder){
        //update like state here
        if (userStories.isLiked)
        {
            String formattedLikeWithNumbers = LikeHandler.getLikeInTextFrom(userStories.storyLikeCount);
            viewHolder.card_upvote.setText(""+formattedLikeWithNumbers);
            viewHolder.card_likeButton.setLiked(true);
            viewHolder.card_upvote.setTextColor(accentColor);
            viewHolder.card_upvote.setTypeface(viewHolder.card_upvote.getTypeface(), Typeface.BOLD);
        }
        else
        {
            String formattedLikeWithNumbers = LikeHandler.getLikeInTextFrom(userStories.storyLikeCount);
            viewHolder.card_upvote.setText(""+formattedLikeWithNumbers);
            viewHolder.card_likeButton.setLiked(false);
            viewHolder.card_upvote.setTextColor(sideTextColor);
            viewHolder.card_upvote.setTypeface(null, Typeface.NORMAL);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Every position reports STORY whatever the item, so onCreateViewHolder inflates
        // userstories_feedcard for each card.
        return STORY;
    }

    /**
     Inner class for handling views of the recycler view and to act as the ViewHolder for the each item in the RecyclerView
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //card specific views
        public TextView card_title;
        public TextView card_content;
        private final ImageView card_userImage;
        public TextView card_username;
        public TextView card_date;
        public TextView card_read_full_story;
        public TextView card_upvote;
        public TextView card_save;
        public TextView card_share;
        public TextView cardEditStory;
        private final LikeButton card_likeButton;
        public TextView promptTV;
        private final ImageView cardFlag;

        /**
         * Looks up every card view by ID in the inflated layout; a layout without one of these IDs
         * leaves that field null.
         */
        public ViewHolder(View view) {
            super(view);
            card_content = view.findViewById(R.id.story);
            card_userImage = view.findViewById(R.id.userImage);
            card_username = view.findViewById(R.id.user_name);
            card_date = view.findViewById(R.id.date_tv);
            card_read_full_story = view.findViewById(R.id.read_full_story);
            card_upvote = view.findViewById(R.id.likesCount);
            card_likeButton = view.findViewById(R.id.star_button);
            cardEditStory = view.findViewById(R.id.edit_story);
            promptTV = view.findViewById(R.id.promptTV);
            cardFlag = view.findViewById(R.id.imageView2);
        }
    }
    /**
     * Non-static inner class that extends ViewHolder, so the super constructor also runs the
     * story-card ID lookups on the prompt layout. Its fields with the same names (card_content,
     * card_date, card_upvote and others) hide those of ViewHolder when accessed through a
     * PromptHolder reference.
     */
    public class PromptHolder extends ViewHolder{
        private final ImageView card_userImage;
        private final TextView card_username;
        public TextView card_date;
        public TextView card_content;
        public LikeButton card_likeButton;
        public TextView prompt_content;
        public TextView prompt_upvote;
        private ImageView card_bookmark;
        public TextView card_genre;
        private final ImageView card_share;
        private final ImageView card_delete;
        private final TextView card_writeStory;
        public TextView card_upvote;

        /**
         * Fills its own fields from the prompt card layout after the ViewHolder lookups have run
         * on the same view.
         */
        public PromptHolder(View itemView) {
            super(itemView);
            prompt_content = itemView.findViewById(R.id.prompt);
            card_userImage = itemView.findViewById(R.id.userImage);
            card_username = itemView.findViewById(R.id.user_name);
            card_share = itemView.findViewById(R.id.share);
            card_delete = itemView.findViewById(R.id.delete);
            card_date = itemView.findViewById(R.id.date_tv);
            card_upvote = itemView.findViewById(R.id.likesCount);
            card_bookmark = itemView.findViewById(R.id.bookmark_imageView);
            card_genre = itemView.findViewById(R.id.genre_tv);
            card_likeButton = itemView.findViewById(R.id.star_button);
            card_writeStory = itemView.findViewById(R.id.write_story);
        }
    }
}
