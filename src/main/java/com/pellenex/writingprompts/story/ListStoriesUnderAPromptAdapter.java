/*
 * Shows one writing prompt followed by the stories written for it in a RecyclerView, and sends
 * taps on those cards to other screens. getItemViewType makes position 0 the prompt card and every
 * later position a story card, so onCreateViewHolder and onBindViewHolder branch on that type and
 * story positions are shifted down by one to index the list. Taps on names, avatars or dates open
 * a writer's profile; taps on story text, the read link or the card open the full story; the write
 * link opens the story editor. Likes go to an UpvoteHandler, which reports back through this
 * adapter's own upvoteHandlerUpdateUI, and the adapter keeps each story's liked flag and count in
 * step with the card.
 */
package com.pellenex.writingprompts.story;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LikeHandler;
import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.ShareHandler;
import com.pellenex.writingprompts.UpvoteHandler;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WritingPrompts;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as the upvote listener it hands to UpvoteHandler, so like toggles come back here to
 * update the story object and its count label.
 */
public class ListStoriesUnderAPromptAdapter extends RecyclerView.Adapter<ListStoriesUnderAPromptAdapter.ViewHolder>
        implements UpvoteHandler.StoryUpvoteListener {


    /**
     * Shared user service, read when a like is tapped to check whether anyone is signed in.
     */
    private final UserService mUserService;

    /**
     * View type codes: 0 for the single prompt header, 1 for each story row.
     */
    private static final int PROMPT = 0;
    private static final int STORY = 1;

    /**
     * Holds the caller's list reference itself, so changes the caller makes to the list show up
     * here. It may be null, which getItemCount handles.
     */
    private final ArrayList<UserStories> userStoryList;
    private final ListStoriesUnderAPromptActivity mContext;
    private final UpvoteHandler mUpvoteHandler;
    private final UserPrompts promptObj;
    /**
     * Both colours are resolved once in the constructor and reused for the liked (accent) and
     * not-liked (side text) count label.
     */
    private final int accentColor;
    private final int sideTextColor;
    /**
     * When true, story rows show only their snippet and name, with no like, count or read-more
     * controls and no click handlers.
     */
    private boolean isNoStoriesHere = false;
    /**
     * Always set to this adapter in the constructor, so the callback passed to UpvoteHandler is
     * upvoteHandlerUpdateUI below.
     */
    private UpvoteHandler.StoryUpvoteListener mStoryUpvoteListener;

    /**
     * Needs the activity itself rather than a plain Context, because it starts activities from it
     * and reads the application object when opening a profile.
     */
    public ListStoriesUnderAPromptAdapter(ListStoriesUnderAPromptActivity mContext,
                                          UserPrompts promptObj, ArrayList<UserStories> stories, boolean isNoStoriesHere) {
        this.mContext = mContext;
        this.userStoryList = stories;
        this.promptObj = promptObj;
        this.isNoStoriesHere = isNoStoriesHere;
        accentColor = ContextCompat.getColor(mContext, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(mContext, R.color.colorSideText);
        mUserService = UserService.getInstance();
        mUpvoteHandler = new UpvoteHandler();
        mStoryUpvoteListener = this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // The prompt header inflates its own card layout and gets a PromptHolder; story rows use
        // the story card layout.
        switch (viewType) {
            case PROMPT: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userprompts_card_view, parent, false);
                return new PromptHolder(v);
            }
            case STORY: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.userstories_card_in_list, parent, false);
                return new ViewHolder(v);
            }
            default: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_view_row, parent, false);
                return new ViewHolder(v);
            }
        }

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Bundled default avatar, loaded with a circle crop whenever no image URL is set.
        final Integer mUser_image = R.mipmap.ic_userimage;

        // The holder's type is the one getItemViewType gave for this position, so the PROMPT cast
        // below is valid.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case PROMPT: {
                // The cast is needed so the fields below come from PromptHolder, whose same-named
                // fields hide those in ViewHolder and point at views in the prompt layout.
                PromptHolder promptHolder = (PromptHolder) holder;
                promptHolder.prompt_content.setText(promptObj.getUserPrompt());
                // The name is underlined to show it can be tapped; a null name falls back to the
                // plain text "User".
                if (promptObj.getUserName() != null) {
                    SpannableString content = new SpannableString(promptObj.getUserName());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    promptHolder.card_username.setText(content);
                } else {
                    promptHolder.card_username.setText("User");
                }
                // An empty URL is handled like a null one and gets the default avatar.
                if (promptObj.getUserImageURL() != null && !promptObj.getUserImageURL().equals("")) {
                    RequestOptions requestOptions = new RequestOptions();
                    // CenterCrop fills the view first, then RoundedCorners rounds the result with
                    // a 16-pixel radius; the default avatar is cropped to a circle instead.
                    requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(16));
                    Glide.with(mContext).
                            load(promptObj.getUserImageURL())
                            .apply(requestOptions)
                            .into(promptHolder.card_userImage);
                } else {
                    Glide.with(mContext)
                            .asDrawable()
                            .load(mUser_image)
                            .apply(RequestOptions.circleCropTransform())
                            .into(promptHolder.card_userImage);

                }
                // A null time shows "some time ago" instead of the relative time the prompt works
                // out from itself.
                if (promptObj.getTime() != null) {
                    promptHolder.card_date.setText(promptObj.getTimeDifference(promptObj));
                } else {
                    promptHolder.card_date.setText("some time ago");
                }


                // Avatar, name and date all open the prompt writer's profile through the same
                // helper.
                promptHolder.card_userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfileOfThePromptWriter(promptObj);
                    }
                });
                promptHolder.card_username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfileOfThePromptWriter(promptObj);
                    }
                });
                promptHolder.card_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfileOfThePromptWriter(promptObj);
                    }
                });
                promptHolder.card_writeStory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                        // Passes the prompt text, its ID and the prompt owner's user ID to the
                        // editor so the new story can be linked to this prompt.
                        Intent intent = new Intent(mContext, WriteStoryActivity.class);
                        intent.putExtra("prompt", promptObj.getUserPrompt());
                        intent.putExtra("promptID", promptObj.getPromptID());
                        intent.putExtra("userID", promptObj.getUserID());
                        mContext.startActivity(intent);
                    }
                });
                // The prompt header hides its genre, bookmark, count and like controls; only
                // sharing and writing stay active here.
                promptHolder.card_genre.setVisibility(View.INVISIBLE);
                promptHolder.card_bookmark.setVisibility(View.INVISIBLE);
                promptHolder.card_upvote.setVisibility(View.INVISIBLE);
                promptHolder.card_likeButton.setVisibility(View.INVISIBLE);
                promptHolder.card_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ShareHandler builds the share link for this prompt.
                        ShareHandler.createDynamicLink(promptObj, mContext);
                    }
                });

                break;
            }
            case STORY: {

                // Position 0 is the header, so story rows start at 1. With 3 stories, positions 1,
                // 2 and 3 read indexes 0, 1 and 2.
                int adjustedPosition = position - 1;
                final UserStories myStoryObj = userStoryList.get(adjustedPosition);
                // Both names refer to the same list element; the click handlers below use either
                // one.
                final UserStories story = userStoryList.get(adjustedPosition);


                // Editing is hidden on every story card in this list.
                holder.cardEditStory.setVisibility(View.INVISIBLE);

                // Placeholder-style rows show the raw snippet with no trailing dots and hide like,
                // count and read-more; no tap handlers are attached in this branch.
                if (isNoStoriesHere) {
                    holder.card_content.setText(userStoryList.get(adjustedPosition).getStSnip());
                    if (myStoryObj.getUserName() != null) {
                        SpannableString content = new SpannableString(myStoryObj.getUserName());
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        holder.card_username.setText(content);
                    }
                    holder.card_likeButton.setVisibility(View.INVISIBLE);
                    holder.card_upvote.setVisibility(View.INVISIBLE);
                    holder.card_read_full_story.setVisibility(View.INVISIBLE);
                } else {
                    // A snippet gets "..." appended to show the text goes on; a missing story or
                    // snippet shows a fixed opening line.
                    if (story != null && story.getStSnip() != null)
                        holder.card_content.setText(story.getStSnip() + "...");
                    else
                        holder.card_content.setText("The story begins with...");
                    // Tapping the text, the read link or the whole card each starts
                    // ShowStoryActivity with the same extras: IDs, download URL, author details,
                    // the story object and the prompt text.
                    holder.card_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ShowStoryActivity.class);
                            intent.putExtra("storyID", story.getStID());
                            intent.putExtra("storyDownloadURL", story.getStURL());
                            intent.putExtra("userID", story.getUserID());
                            intent.putExtra("userName", story.getUserName());
                            intent.putExtra("userImageURL", story.getUserImageURL());
                            intent.putExtra("story", myStoryObj);
                            intent.putExtra("promptID", story.getPromptID());
                            intent.putExtra("prompt", promptObj.getUserPrompt());
                            mContext.startActivity(intent);
                        }
                    });
                    if (myStoryObj.getUserName() != null) {

                        SpannableString content = new SpannableString(myStoryObj.getUserName());
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        holder.card_username.setText(content);
                    } else {
                        holder.card_username.setText("User");
                    }
                    // Name and avatar open the story author's profile through openProfile, which
                    // sends no bookmarks.
                    holder.card_username.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openProfile(story);
                        }
                    });
                    if (myStoryObj.getUserImageURL() != null && !myStoryObj.getUserImageURL().equals("")) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(16));
                        Glide.with(mContext).
                                load(myStoryObj.getUserImageURL())
                                .apply(requestOptions)
                                .into(holder.card_userImage);
                    } else {
                        Glide.with(mContext)
                                .asDrawable()
                                .load(mUser_image)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.card_userImage);

                    }
                    holder.card_userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openProfile(story);
                        }
                    });
                    // A story with no time shows "some time ago"; otherwise the story works out
                    // its own relative time.
                    if (myStoryObj.getTime() != null) {
                        holder.card_date.setText(myStoryObj.getTimeDifference(myStoryObj));
                    } else {
                        holder.card_date.setText("some time ago");
                    }

                    holder.card_read_full_story.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ShowStoryActivity.class);
                            intent.putExtra("storyID", story.getStID());
                            intent.putExtra("storyDownloadURL", story.getStURL());
                            intent.putExtra("userID", story.getUserID());
                            intent.putExtra("userName", story.getUserName());
                            intent.putExtra("userImageURL", story.getUserImageURL());
                            intent.putExtra("story", myStoryObj);
                            intent.putExtra("promptID", story.getPromptID());
                            intent.putExtra("prompt", promptObj.getUserPrompt());
                            mContext.startActivity(intent);
                        }
                    });
                    // Sets the count, colour and button state from the story before the like
                    // listener is attached, so a recycled card does not keep the previous story's
                    // state.
                    setUpvoteButtonColor(myStoryObj, holder);
                    //Like Button
                    holder.card_likeButton.setOnLikeListener(new OnLikeListener() {
                        @Override
                        public void liked(LikeButton likeButton) {
                            // With a signed-in user the tap is handed to UpvoteHandler along with
                            // the count label, button, both colours and this adapter as the
                            // callback.
                            if (mUserService.getCurrentUser() != null) {
                                mUpvoteHandler.handleUserStoryUpvote(mContext, myStoryObj,
                                        mUserService, holder.card_upvote, holder.card_likeButton,
                                        sideTextColor, accentColor, mStoryUpvoteListener);

                            } else {
                                // With no user, the card's state is re-applied from the story,
                                // which undoes the toggle the tap made, and the login screen
                                // opens.
                                setUpvoteButtonColor(myStoryObj, holder);
                                Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            }

                        }

                        @Override
                        public void unLiked(LikeButton likeButton) {

                            // Unliking takes the same path as liking; the handler receives the
                            // same arguments either way.
                            if (mUserService.getCurrentUser() != null) {
                                mUpvoteHandler.handleUserStoryUpvote(mContext, myStoryObj,
                                        mUserService, holder.card_upvote, holder.card_likeButton,
                                        sideTextColor, accentColor, mStoryUpvoteListener);

                            } else {
                                setUpvoteButtonColor(myStoryObj, holder);
                                Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });

                    holder.constLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ShowStoryActivity.class);
                            intent.putExtra("storyID", story.getStID());
                            intent.putExtra("storyDownloadURL", story.getStURL());
                            intent.putExtra("userID", story.getUserID());
                            intent.putExtra("userName", story.getUserName());
                            intent.putExtra("userImageURL", story.getUserImageURL());
                            // Passes story, which is the same object the other two handlers pass
                            // as myStoryObj.
                            intent.putExtra("story", story);
                            intent.putExtra("promptID", story.getPromptID());
                            intent.putExtra("prompt", promptObj.getUserPrompt());
                            mContext.startActivity(intent);
                        }
                    });

                }


                break;
            }

        }

    }

    /**
     * Flips the story's liked flag and moves its count by one in the same direction, then restyles
     * the label. For example, a liked story with 5 likes becomes unliked with 4, shown in the side
     * colour at normal weight. The like button is not touched here.
     */
    @Override
    public void upvoteHandlerUpdateUI(UserStories story, TextView mTV, LikeButton likeButton) {
        if (story.isLiked) {
            story.isLiked = false;
            story.storyLikeCount = story.storyLikeCount - 1;
            mTV.setText(LikeHandler.getLikeInTextFrom(story.storyLikeCount));
            mTV.setTextColor(sideTextColor);
            mTV.setTypeface(null, Typeface.NORMAL);
        } else {
            story.isLiked = true;
            story.storyLikeCount = story.storyLikeCount + 1;
            mTV.setText(LikeHandler.getLikeInTextFrom(story.storyLikeCount));
            mTV.setTextColor(accentColor);
            // Keeps the label's current typeface and only adds bold, while the unliked case resets
            // it to the default normal typeface.
            mTV.setTypeface(mTV.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Opens the prompt writer's profile and also passes the signed-in user's bookmark values as a
     * String array, taken from the user object kept on the application class.
     */
    private void openProfileOfThePromptWriter(UserPrompts prompts) {
        User user = ((WritingPrompts) (mContext.getApplicationContext())).getUserGotFromFirebase();
        // If there is no user or no bookmark map, the "bookmarks" extra is put as null.
        Map bookmarksHashMap = null;
        String[] myBookmarks = null;
        if (user != null) {
            if (user.getBookmarks() != null) {
                bookmarksHashMap = user.getBookmarks();
            }
        }
        if (bookmarksHashMap != null) {
            // The map is raw, so toArray returns Object[] and must be cast; toArray fills a
            // String[], so any value that is not a String throws ArrayStoreException.
            myBookmarks = (String[]) bookmarksHashMap.values().toArray(new String[0]);
        }
        Intent goToProfileOfThePromptWriterIntent = new Intent(mContext, PromptsBySpecificUserActivity.class);
        goToProfileOfThePromptWriterIntent.putExtra("bookmarks", myBookmarks);
        goToProfileOfThePromptWriterIntent.putExtra("userID", prompts.getUserID());
        goToProfileOfThePromptWriterIntent.putExtra("userName", prompts.getUserName());
        goToProfileOfThePromptWriterIntent.putExtra("userImageURL", prompts.getUserImageURL());
        mContext.startActivity(goToProfileOfThePromptWriterIntent);
    }

    /**
     * Opens a story author's profile with the author's ID, name and image URL, and sends no
     * bookmarks, unlike the prompt-writer version.
     */
    private void openProfile(UserStories story) {
        Intent goToProfileOfThePromptWriterIntent = new Intent(mContext, PromptsBySpecificUserActivity.class);
        goToProfileOfThePromptWriterIntent.putExtra("userID", story.getUserID());
        goToProfileOfThePromptWriterIntent.putExtra("userName", story.getUserName());
        goToProfileOfThePromptWriterIntent.putExtra("userImageURL", story.getUserImageURL());
        mContext.startActivity(goToProfileOfThePromptWriterIntent);
    }

    @Override
    public int getItemCount() {
        if (userStoryList != null) {
            return userStoryList.size() + 1;
        } else {
            return 1;
        }
    }

    /**
     * Copies the story's liked flag and count onto the card: count text, button state, and accent
     * bold or side-coloured normal styling.
     */
    private void setUpvoteButtonColor(UserStories story, ViewHolder holder) {

        if (story.isLiked) {
            String mNumber = LikeHandler.getLikeInTextFrom(story.storyLikeCount);
            holder.card_upvote.setText(mNumber + "");
            holder.card_likeButton.setLiked(true);
            holder.card_upvote.setTextColor(accentColor);
            holder.card_upvote.setTypeface(holder.card_upvote.getTypeface(), Typeface.BOLD);

        } else {
            String mNumber = LikeHandler.getLikeInTextFrom(story.storyLikeCount);
            holder.card_upvote.setText(mNumber + "");
            holder.card_likeButton.setLiked(false);

            holder.card_upvote.setTextColor(sideTextColor);
            holder.card_upvote.setTypeface(null, Typeface.NORMAL);
        }

    }

    /**
     * Looks up story card views by ID. For the prompt layout, PromptHolder also runs these lookups
     * through super, then uses its own same-named fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView card_content;
        private final ImageView card_userImage;
        public TextView card_username;

        public TextView card_date;
        public TextView card_read_full_story;

        public TextView card_title;
        public TextView card_share;
        public TextView card_save;
        public TextView card_upvote;
        private final LikeButton card_likeButton;

        public ConstraintLayout constLayout;

        public TextView cardEditStory;

        public ViewHolder(View view) {
            super(view);
            card_content = (TextView) view.findViewById(R.id.story);
            card_userImage = (ImageView) view.findViewById(R.id.userImage);
            card_username = (TextView) view.findViewById(R.id.user_name);

            card_date = (TextView) view.findViewById(R.id.date_tv);
            card_read_full_story = (TextView) view.findViewById(R.id.read_full_story);

            card_upvote = (TextView) view.findViewById(R.id.likesCount);
            card_likeButton = (LikeButton) view.findViewById(R.id.star_button);

            constLayout = (ConstraintLayout) view.findViewById(R.id.const_layout);

            cardEditStory = (TextView) view.findViewById(R.id.edit_story);
        }
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the adapter. Its fields
     * with the same names as ViewHolder's hide them, so code must use the PromptHolder type to
     * reach the prompt layout's views.
     */
    public class PromptHolder extends ViewHolder {

        public TextView card_content;
        public TextView prompt_content;
        public TextView prompt_upvote;
        public TextView card_date;
        public TextView card_genre;
        public TextView card_upvote;

        private final ImageView card_userImage;
        private final TextView card_username;
        private final TextView card_writeStory;

        private final ImageView card_share;
        private final ImageView card_delete;
        private ImageView card_bookmark;

        public LikeButton card_likeButton;

        public PromptHolder(View view) {
            super(view);
            prompt_content = (TextView) view.findViewById(R.id.prompt);

            card_userImage = (ImageView) view.findViewById(R.id.userImage);
            card_username = (TextView) view.findViewById(R.id.user_name);
            card_share = (ImageView) view.findViewById(R.id.share);
            card_delete = (ImageView) view.findViewById(R.id.delete);

            card_date = (TextView) view.findViewById(R.id.date_tv);
            card_upvote = (TextView) view.findViewById(R.id.likesCount);
            card_bookmark = (ImageView) view.findViewById(R.id.bookmark_imageView);
            card_genre = (TextView) view.findViewById(R.id.genre_tv);

            card_likeButton = (LikeButton) view.findViewById(R.id.star_button);
            card_writeStory = (TextView) view.findViewById(R.id.write_story);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the prompt; every other position is a story whose list index is
        // position minus one.
        return position == 0 ? PROMPT : STORY;
    }
}
