/*
 * Shows a list of UserPrompts as cards in a RecyclerView, using one card layout for every row.
 * Each bind fills in the prompt text, the underlined user name, the avatar (loaded with Glide) and
 * a relative date. It then sets click listeners that open the author's prompts, the story editor
 * or the prompt's stories, share a link or show a genre dialog. Upvotes and bookmarks go to
 * UpvoteHandler and BookmarkHandler, and the bookmark state is kept on the UserPrompts object
 * itself. The constructor's bookmark map reaches the profile screen only as an array of its
 * values.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.ListStoriesUnderAPromptActivity;
import com.pellenex.writingprompts.story.WriteStoryActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookmarkFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TOP_OPTIONS_TYPE = 0;
    private static final int POST_TYPE = 1;
    private static final int AD_TYPE = 2;
    private int AD_DISPLAY_FREQUENCY = 0;
    /**
     * Both colours are resolved once in the constructor and passed to UpvoteHandler, which uses
     * them for the like count and button.
     */
    private final int accentColor, sideTextColor;
    private final String RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment";
    private final String SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";
    private ArrayList<UserPrompts> mUserPromptsArrayList;
    private Context mContext;
    private User mUser;
    private ViewHolderList viewHolderList;
    /**
     * Its values (not its keys) are sent as the "bookmarks" extra whenever a user name or avatar
     * is tapped.
     */
    private Map<String, String> userBookmarks;
    private Boolean isProfile = false, isOtherProfile = isProfile;
    private ArrayList<String> userPromptKeys;
    private boolean firstSpinner = true;

    /**
     * The list and the map are stored as given, not copied, so the adapter reads any later change
     * the caller makes to them. The first HashMap assignment is replaced at once by the argument.
     */
    public BookmarkFragmentAdapter(ArrayList<UserPrompts> mUserPromptsArrayList, Context context, Map<String, String> userBookmarks) {
        this.userBookmarks = new HashMap<>();
        this.mUserPromptsArrayList = mUserPromptsArrayList;
        mContext = context;
        this.userBookmarks = userBookmarks;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(context, R.color.colorSideText);
    }


    /**
     * Looks up the card's views once for each inflated view, so binding never searches the view
     * tree again. card_upvote holds the likes count and card_bookmark holds the bookmark icon.
     */
    public static class ViewHolderList extends RecyclerView.ViewHolder {
        public TextView prompt_content, card_content;
        public TextView card_upvote, card_date, card_genre, card_writeStory, prompt_upvote, card_delete;
        public ImageView  cardFlag, card_share;
        private TextView card_username;
        private ImageView card_userImage, card_bookmark;
        public LikeButton card_likeButton;
        public ConstraintLayout constLayout;

        public ViewHolderList(View view) {
            super(view);
            prompt_content = (TextView) view.findViewById(R.id.prompt);
            card_userImage = (ImageView) view.findViewById(R.id.userImage);
            card_username = (TextView) view.findViewById(R.id.user_name);
            card_share = (ImageView) view.findViewById(R.id.share);
            card_date = (TextView) view.findViewById(R.id.date_tv);
            card_upvote = (TextView) view.findViewById(R.id.likesCount);
            card_bookmark=view.findViewById(R.id.bookmark_imageView);
            card_genre = (TextView) view.findViewById(R.id.genre_tv);
            card_likeButton = (LikeButton) view.findViewById(R.id.star_button);
            card_writeStory = (TextView) view.findViewById(R.id.write_story);
            constLayout = view.findViewById(R.id.const_layout);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate the same layout, and getItemViewType only returns POST_TYPE, so
        // every row is a ViewHolderList.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case POST_TYPE:
                viewHolder = new ViewHolderList(LayoutInflater.from(parent.getContext()).inflate(R.layout.userprompts_card_view,
                        parent, false));
                break;
            default:
                viewHolder = new ViewHolderList(LayoutInflater.from(parent.getContext()).inflate(R.layout.userprompts_card_view,
                        parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the post type, whatever its index.
        return POST_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int index) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolderList.
        final ViewHolderList viewHolderList = (ViewHolderList) holder;

        final UserPrompts userPrompt = mUserPromptsArrayList.get(index);
        viewHolderList.prompt_content.setText(userPrompt.getUserPrompt());
        SpannableString stringContainingUserName = new SpannableString(userPrompt.getUserName());
        // The underline spans the whole name, from 0 to its length, so the name reads as a link to
        // the author's prompts.
        stringContainingUserName.setSpan(new UnderlineSpan(), 0, stringContainingUserName.length(), 0);
        viewHolderList.card_username.setText(stringContainingUserName);

        // A new handler pair is made on every bind. BookmarkHandler has no fields, so any per-row
        // bookmark state lives on userPrompt, not on the handler.
        UpvoteHandler mUpvoteHandler = new UpvoteHandler();
        BookmarkHandler bookmarkHandler=new BookmarkHandler();

        final UserService mUserService = UserService.getInstance();

        viewHolderList.card_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The array is built at click time, so it reflects the bookmark map as it is then,
                // not as it was at bind.
                String[] bookmarks = userBookmarks.values().toArray(new String[0]);
                Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                intent.putExtra("bookmarks", bookmarks);
                intent.putExtra("userID", userPrompt.getUserID());
                intent.putExtra("userName", userPrompt.getUserName());
                intent.putExtra("userImageURL", userPrompt.getUserImageURL());
                mContext.startActivity(intent);
            }
        });

        // A missing or empty URL falls back to the bundled user icon.
        if (userPrompt.getUserImageURL() != null && !userPrompt.getUserImageURL().equals("")) {
            Glide.with(mContext).load(userPrompt.getUserImageURL()).apply(RequestOptions.circleCropTransform()).into(viewHolderList.card_userImage);
        } else {
            Glide.with(mContext).asDrawable().load(R.mipmap.ic_userimage).apply(RequestOptions.circleCropTransform()).into(viewHolderList.card_userImage);
        }

        // The avatar opens the same screen, with the same extras, as the user name.
        viewHolderList.card_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] bookmarks = userBookmarks.values().toArray(new String[0]);
                Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
                intent.putExtra("bookmarks", bookmarks);
                intent.putExtra("userID", userPrompt.getUserID());
                intent.putExtra("userName", userPrompt.getUserName());
                intent.putExtra("userImageURL", userPrompt.getUserImageURL());
                mContext.startActivity(intent);
            }
        });

        // With no timestamp, fixed text is shown instead of a computed difference.
        if(userPrompt.getTime()!=null){
            viewHolderList.card_date.setText(userPrompt.getTimeDifference(userPrompt));
        }else{
            viewHolderList.card_date.setText("some time ago");
        }
        viewHolderList.card_writeStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, WriteStoryActivity.class);
                // These lines read the list at click time, using the position captured at bind, so
                // they return whatever the list holds at that index when tapped.
                intent.putExtra("prompt", mUserPromptsArrayList.get(index).getUserPrompt());
                intent.putExtra("promptID", mUserPromptsArrayList.get(index).getPromptID());
                intent.putExtra("userID", mUserPromptsArrayList.get(index).getUserID());
                mContext.startActivity(intent);
            }
        });
        viewHolderList.card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHandler.createDynamicLink(userPrompt, mContext);
            }
        });

        //start manage user upvote
        viewHolderList.card_likeButton.setOnLikeListener(new OnLikeListener() {
            // Liking and unliking both call handleUserUpvote; the handler, not this listener,
            // decides which way the vote goes. Signed-out users are sent to LoginActivity instead.
            @Override
            public void liked(LikeButton likeButton) {
                if (mUserService.getCurrentUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPrompt, viewHolderList.card_upvote,
                            viewHolderList.card_likeButton, sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (mUserService.getCurrentUser() != null) {
                    mUpvoteHandler.handleUserUpvote(mContext, userPrompt, viewHolderList.card_upvote,
                            viewHolderList.card_likeButton, sideTextColor, accentColor);
                } else {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        // Sets the initial colour of the count and button from the prompt's current upvote state,
        // so a recycled row does not keep the previous prompt's look.
        mUpvoteHandler.setLikeButtonColor(
                userPrompt, viewHolderList.card_upvote, viewHolderList.card_likeButton
                , accentColor, sideTextColor);
        //end manage upvote

        //start manage bookmarks
        // BookmarkFragment marks the prompts of this list bookmarked when it loads them, so a row
        // un-bookmarked here keeps that state at the next bind.
        bookmarkHandler.setBookmarkButonState(mContext,viewHolderList.card_bookmark,userPrompt);
        // The listener is picked by night mode at bind time, so its icons match the theme active
        // when the row was bound.
        bookmarkHandler.setBookmarkButtonClickListener(mContext,viewHolderList.card_bookmark,userPrompt,mUserService);
        //end manage bookmarks

        viewHolderList.card_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext must be an Activity here, or the cast throws.
                FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
                Fragment prev = fragmentManager.findFragmentByTag("fragment_genre");
                // Any open genre dialog is removed first, so repeated taps leave only one dialog
                // under the "fragment_genre" tag.
                if (prev != null) {
                    fragmentManager.beginTransaction().remove(prev).commit();
                }

                // The cast needs getGenre to return an ArrayList, because Bundle takes only that
                // type for string lists.
                ArrayList<String> genresList = (ArrayList<String>) userPrompt.getGenre();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("genresList", genresList);

                GenreDialogFragment genreDialogFragment = new GenreDialogFragment();
                genreDialogFragment.setArguments(bundle);
                genreDialogFragment.show(fragmentManager, "fragment_genre");
            }
        });
        viewHolderList.constLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);
                intent.putExtra("prompt", userPrompt.getUserPrompt());
                intent.putExtra("promptID", userPrompt.getPromptID());
                intent.putExtra("userID", userPrompt.getUserID());
                intent.putExtra("userName", userPrompt.getUserName());
                intent.putExtra("userImageURL", userPrompt.getUserImageURL());
                intent.putExtra("promptObj", userPrompt);
                // The story IDs are the values of the prompt's stories map, in that map's
                // iteration order.
                String[] storyIDArray = userPrompt.getStories().values().toArray(new String[0]);
                intent.putExtra("storyIDArray", storyIDArray);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size; there are no header or extra rows.
        return mUserPromptsArrayList.size();
    }
}
