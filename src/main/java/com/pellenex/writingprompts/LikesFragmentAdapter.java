/*
 * Binds a list of prompts to cards inflated from userprompts_card_view. Each card shows the prompt
 * text, its author, a time label, a like count and a bookmark state. onBindViewHolder fills one
 * card from the prompt at that position and attaches click handlers that open other screens. They
 * can open the author's profile, a story editor, a genre dialog, a share link, or the list of
 * stories under the prompt. Likes and bookmarks are handed to UpvoteHandler and BookmarkHandler
 * objects created for each bind. The bookmark arrays and the two colors given or resolved at
 * construction are shared by every card.
 */
package com.pellenex.writingprompts;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class LikesFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by position on every bind and by getItemCount; the adapter keeps the
     * caller's list rather than a copy.
     */
    private final ArrayList<UserPrompts> userLikedPromptsArrayList;
    private final Context mContext;
    /**
     * Bookmark arrays are not read here; they are only forwarded as extras to the profile screen,
     * as they stand when the name or picture is tapped.
     */
    private String[] userBookmarks;
    private String[] bookmarkKeys;

    /**
     * Looks up each card's child views once per inflated view, so that rebinding a recycled card
     * skips findViewById.
     */
    public static class ViewHolderList extends RecyclerView.ViewHolder {

        public TextView prompt_content, card_delete, card_upvote
                , card_content, card_date, card_writeStory,
                card_genre, prompt_upvote;
        private final ImageView card_userImage;
        private final TextView card_username;
        public ImageView cardFlag, card_share;
        public ConstraintLayout constLayout;
        private ImageView card_bookmark;
        public LikeButton card_likeButton;

        /**
         * ViewHolder Constructor
         *
         * @param v the inflated card view
         */
        public ViewHolderList(View v) {
            super(v);

            prompt_content = v.findViewById(R.id.prompt);
            card_userImage = v.findViewById(R.id.userImage);
            card_username = v.findViewById(R.id.user_name);
            card_share = v.findViewById(R.id.share);
            card_delete = v.findViewById(R.id.delete);
            card_date = v.findViewById(R.id.date_tv);
            card_upvote = v.findViewById(R.id.likesCount);

            card_bookmark = v.findViewById(R.id.bookmark_imageView);
            card_genre = v.findViewById(R.id.genre_tv);

            card_likeButton = v.findViewById(R.id.star_button);
            card_writeStory = v.findViewById(R.id.write_story);
            constLayout = v.findViewById(R.id.const_layout);
        }
    }

    /**
     * Resolved once in the constructor from the context's resources and reused for every card's
     * like button and count.
     */
    private int accentColor;
    private int sideTextColor;

    public LikesFragmentAdapter(ArrayList<UserPrompts> userPromptsArrayList,
                                Context context, String[] bookmarkArray, String[] bookmarkKeysArray) {
        userLikedPromptsArrayList = userPromptsArrayList;
        mContext = context;
        userBookmarks = bookmarkArray;
        bookmarkKeys = bookmarkKeysArray;

        // The context must be able to resolve app colors here; later it must also be an Activity,
        // for the genre dialog to open.
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(context, R.color.colorSideText);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.userprompts_card_view, viewGroup, false);
        // onBindViewHolder casts every holder to ViewHolderList, so this must stay the only holder
        // type created.
        ViewHolderList viewHolder = new ViewHolderList(v);
        return viewHolder;

    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns ViewHolderList.
        final ViewHolderList viewHolderList = (ViewHolderList) viewHolder;
        final UserPrompts userPrompt = userLikedPromptsArrayList.get(position);

        //checking for prompts
        if (userPrompt.getUserPrompt() == null || userPrompt.getUserPrompt().equals("")) {
            // A prompt with null or empty text is skipped entirely: none of the card's text, image
            // or listeners are set for this position, although getItemCount still counts it.
            return;
        }

        // set the prompt text
        viewHolderList.prompt_content.setText(userPrompt.getUserPrompt());

        //setting username and underline
        if (userPrompt.getUserName() != null) {
            SpannableString content = new SpannableString(userPrompt.getUserName());
            // Underlines the whole name, from index 0 to its length, to mark it as a tappable link
            // to the profile.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            viewHolderList.card_username.setText(content);
        } else {
            // Authors without a name show the fixed label "User"; the name still opens the
            // profile.
            viewHolderList.card_username.setText("User");
        }

        // Fresh handlers are made on every bind; the like listener below captures this instance,
        // so clicks go through the handler from the latest bind.
        final UpvoteHandler mUpvoteHandler = new UpvoteHandler();
        BookmarkHandler bookmarkHandler = new BookmarkHandler();
        final UserService mUserService = UserService.getInstance();


        //go to user's profile when name is clicked
        viewHolderList.card_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the author's profile in its other-user mode, carrying the author's id,
                // name and image URL, plus the adapter's bookmark arrays.
                Intent profile = new Intent(mContext, PromptsBySpecificUserActivity.class);
                profile.putExtra("isOtherProfile", true);
                profile.putExtra("bookmarks", userBookmarks);
                profile.putExtra("bookmarkkeys", bookmarkKeys);
                profile.putExtra("userID", userPrompt.getUserID());
                profile.putExtra("userName", userPrompt.getUserName());
                profile.putExtra("userImageURL", userPrompt.getUserImageURL());
                mContext.startActivity(profile);
            }
        });

        //setting userImage
        if (userPrompt.getUserImageURL() != null && !userPrompt.getUserImageURL().equals("")) {
            // Remote pictures are center-cropped and then given rounded corners of radius 16. The
            // built-in fallback icon is cropped to a circle instead, so the two cases look
            // different.
            RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(),
                            new RoundedCorners(16));

            Glide.with(mContext).load(userPrompt.getUserImageURL()).apply(options).into(viewHolderList.card_userImage);
        } else {
            Glide.with(mContext).asDrawable().load(R.mipmap.ic_userimage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolderList.card_userImage);
        }

        //go to user's profile when image is clicked
        viewHolderList.card_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the name click, so tapping either the picture or the name leads
                // to the same profile screen.
                Intent profile = new Intent(mContext, PromptsBySpecificUserActivity.class);
                profile.putExtra("isOtherProfile", true);
                profile.putExtra("bookmarks", userBookmarks);
                profile.putExtra("bookmarkkeys", bookmarkKeys);
                profile.putExtra("userID", userPrompt.getUserID());
                profile.putExtra("userName", userPrompt.getUserName());
                profile.putExtra("userImageURL", userPrompt.getUserImageURL());
                mContext.startActivity(profile);
            }
        });


        //set time (time ago)
        if (userPrompt.getTime() != null) {
            // The prompt is passed to its own getTimeDifference to build the relative label; "some
            // time ago" is only used when no time is stored.
            viewHolderList.card_date.setText(userPrompt.getTimeDifference(userPrompt));
        } else {
            viewHolderList.card_date.setText("some time ago");
        }


        //going to write story for that particular prompt
        viewHolderList.card_writeStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                // The editor receives the prompt text and id together with the prompt author's id,
                // not the reader's.
                Intent writeStory = new Intent(mContext, WriteStoryActivity.class);
                writeStory.putExtra("prompt", userPrompt.getUserPrompt());
                writeStory.putExtra("promptID", userPrompt.getPromptID());
                writeStory.putExtra("userID", userPrompt.getUserID());
                mContext.startActivity(writeStory);
            }
        });

        viewHolderList.card_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires mContext to be an Activity; any other Context makes this cast throw
                // when the genre label is tapped.
                FragmentManager mFragmentManager = ((Activity) mContext).getFragmentManager();
                Fragment mPrev = mFragmentManager.findFragmentByTag("fragment_genre");//check is there is a fragment running already
                // Removes a genre dialog already showing under the same tag before adding a new
                // one, so at most one is attached under that tag.
                if (mPrev != null) {
                    mFragmentManager.beginTransaction().remove(mPrev).commit();
                }

                //pass the list
                ArrayList<String> genreList = (ArrayList<String>) userPrompt.getGenre();
                Bundle arg = new Bundle();
                arg.putStringArrayList("genresList", genreList);

                GenreDialogFragment fragment = new GenreDialogFragment();
                fragment.setArguments(arg);
                fragment.show(mFragmentManager, "fragment_genre");

            }
        });


        viewHolderList.card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link creation and sharing are left entirely to ShareHandler, using the prompt
                // and this context.
                ShareHandler.createDynamicLink(userPrompt, mContext);
            }
        });

        //setting like button and count accordingly
        mUpvoteHandler.setLikeButtonColor(userPrompt, viewHolderList.card_upvote,
                viewHolderList.card_likeButton, accentColor,
                sideTextColor);

        //allow upvotes to be given/removed when button is clicked
        viewHolderList.card_likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Liking and unliking both call the same handler method, which gets the prompt,
                // count view and button to work out the change. Signed-out users get a toast and
                // are sent to LoginActivity instead.
                if (mUserService.getCurrentUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPrompt,
                            viewHolderList.card_upvote, viewHolderList.card_likeButton,
                            sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(login);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Mirror of liked(): removal also goes through handleUserUpvote, so any change to
                // upvote logic belongs in that handler.
                if (mUserService.getCurrentUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPrompt,
                            viewHolderList.card_upvote, viewHolderList.card_likeButton,
                            sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(login);
                }
            }
        });



        //Initialize bookmark button
        bookmarkHandler.setBookmarkButonState(mContext, viewHolderList.card_bookmark, userPrompt);

        //handle bookmark click
        bookmarkHandler.setBookmarkButtonClickListener(mContext, viewHolderList.card_bookmark,
                userPrompt, mUserService);

        // Tapping anywhere else on the card opens the list of stories under this prompt, passing
        // the prompt object itself as well as its separate fields.
        viewHolderList.constLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent RecentStories = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                RecentStories.putExtra("prompt", userPrompt.getUserPrompt());
                RecentStories.putExtra("promptID", userPrompt.getPromptID());
                RecentStories.putExtra("userID", userPrompt.getUserID());
                RecentStories.putExtra("userName", userPrompt.getUserName());
                RecentStories.putExtra("userImageURL", userPrompt.getUserImageURL());
                RecentStories.putExtra("promptObj", userPrompt);

                // Story ids are the values of the prompt's stories map, in that map's iteration
                // order. The map must not be null when the card is tapped.
                String[] storyIDArray = userPrompt.getStories().values().toArray(new String[0]);
                RecentStories.putExtra("storyIDArray", storyIDArray);

                mContext.startActivity(RecentStories);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every prompt in the list, including those whose empty text makes onBindViewHolder
        // return early.
        return userLikedPromptsArrayList.size();
    }

}
