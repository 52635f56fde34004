/*
 * Fills a RecyclerView with exactly one card built from a single UserPrompts object.
 * onCreateViewHolder inflates the card layout. onBindViewHolder hides the date, genre, like,
 * upvote and reward views, then uses the showDummyPrompt flag to pick one of two fills: a fixed
 * subscription message with the app icon, or the real prompt with its author name and image plus
 * write, bookmark and share actions. The author name and the author image both open the author's
 * profile through showUserProfile. Every click handler reads the same userPrompt and mContext that
 * were fixed at construction.
 */
package com.pellenex.writingprompts.surprise;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.BookmarkHandler;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.ShareHandler;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.WriteStoryActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.like.LikeButton;

public class SurprisePromptAdapter extends RecyclerView.Adapter<SurprisePromptAdapter.ViewHolder> {

    /**
     * The one prompt that every bound card shows; it is fixed at construction, so showing a
     * different prompt needs a new adapter.
     */
    private final UserPrompts userPrompt;
    private final Context mContext;
    /**
     * Read on every bind; true makes the card show the subscription message instead of the prompt.
     */
    private final Boolean showDummyPrompt;

    /**
     * Overwritten on each bind with the holder just bound; it is only passed on to the fill
     * methods.
     */
    private ViewHolder promptsViewHolder;
    /**
     * Caches the card's child views, looked up once per inflated layout, so binding does no
     * further view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView card_content;
        public ImageView card_share, giveRewardButton;
        private ImageView card_bookmark;
        public TextView card_writeStory, prompt_content, card_date, card_upvote, card_genre;
        private final TextView card_username;
        public ConstraintLayout constLayout;
        private final ImageView card_userImage;
        public LikeButton card_likeButton;
        public Button card_write;
        public TextView prompt_upvote;
        private final ImageView cardSmallFollowButton;

        /**
         * Each lookup expects its id in the userprompts_card_view layout; an id that is missing
         * leaves that field null, and any later call on it throws.
         */
        public ViewHolder(View view) {
            super(view);
            prompt_content = view.findViewById(R.id.prompt);
            card_userImage = view.findViewById(R.id.userImage);
            card_username = view.findViewById(R.id.user_name);
            card_share = view.findViewById(R.id.share);
            card_date = view.findViewById(R.id.date_tv);
            card_upvote = view.findViewById(R.id.likesCount);
            card_bookmark = view.findViewById(R.id.bookmark_imageView);
            card_genre = view.findViewById(R.id.genre_tv);
            card_likeButton = view.findViewById(R.id.star_button);
            card_write = view.findViewById(R.id.write_story);
            constLayout = view.findViewById(R.id.const_layout);
            cardSmallFollowButton = view.findViewById(R.id.small_follow_img);
            giveRewardButton = view.findViewById(R.id.give_reward);
        }
    }


    public SurprisePromptAdapter(UserPrompts userPrompt, Context mContext, Boolean showDummyPrompt) {
        this.userPrompt = userPrompt;
        this.mContext = mContext;
        this.showDummyPrompt = showDummyPrompt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the view itself, and the inflater uses
        // parent only for layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.userprompts_card_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Getting views from the view holder
        promptsViewHolder = holder;

        //Setting different visibility settings
        promptsViewHolder.card_date.setVisibility(View.GONE);
        // INVISIBLE keeps these views' space in the layout, while GONE on the date lets the
        // surrounding views close up over it.
        promptsViewHolder.card_genre.setVisibility(View.INVISIBLE);
        promptsViewHolder.card_likeButton.setVisibility(View.INVISIBLE);
        promptsViewHolder.card_upvote.setVisibility(View.INVISIBLE);
        promptsViewHolder.giveRewardButton.setVisibility(View.INVISIBLE);

        // The choice depends only on the constructor flag and not on position, since the adapter
        // only ever has one item.
        if(showDummyPrompt) {
            setUpDummyCard(promptsViewHolder);
        } else {
            setPromptCard(promptsViewHolder);
        }
    }

    /**
     * Sets only text and image; no click listeners are attached, and the views hidden during the
     * bind stay hidden.
     */
    private void setUpDummyCard(ViewHolder promptsViewHolder) {
        promptsViewHolder.prompt_content.setText("For more surprise prompts. Please consider subscribing. It's just a dollar for 3 months. It will help me develop this app better. " +
                                                "Please click on the button below to subscribe. Thank you! :)");
        promptsViewHolder.card_username.setText("Writing Prompts");
        // The launcher icon stands in for an author image and is set directly rather than loaded
        // through Glide.
        promptsViewHolder.card_userImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
    }

    private void setPromptCard(ViewHolder promptsViewHolder) {
        //Setting prompt values and onlick listeners
        promptsViewHolder.prompt_content.setText(userPrompt.getUserPrompt().toString());

        //setting user name
        if (userPrompt.getUserName() != null) {
            // An UnderlineSpan from 0 to the full length underlines the whole name, which matches
            // the click listener attached to it below.
            SpannableString spanString = new SpannableString(userPrompt.getUserName());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

            promptsViewHolder.card_username.setText(spanString);

        } else {
            // Without a stored name the card shows "User", but showUserProfile still passes the
            // null name on to the profile screen.
            promptsViewHolder.card_username.setText("User");
        }

        promptsViewHolder.card_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });

        //Setting prompt user image url
        if (userPrompt.getUserImageURL() != null && !userPrompt.getUserImageURL().equals("")) {
            // Glide applies these transforms in the given order: center-crop fills the view first,
            // then 16-pixel rounded corners are cut from the cropped bitmap.
            RequestOptions requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(16));

            Glide.with(mContext)
                    .load(userPrompt.getUserImageURL())
                    .apply(requestOptions)
                    .into(promptsViewHolder.card_userImage);
        } else {
            // The default picture is circle-cropped, unlike the rounded square used for a real
            // author image.
            Glide.with(mContext)
                    .asDrawable()
                    .load(R.mipmap.ic_userimage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(promptsViewHolder.card_userImage);
        }
        promptsViewHolder.card_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });

        //Write button
        promptsViewHolder.card_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Write!", Toast.LENGTH_SHORT).show();
                // WriteStoryActivity receives the prompt text, the prompt id and the author's id
                // under the keys "prompt", "promptID" and "userID".
                Intent writeStory = new Intent(mContext, WriteStoryActivity.class);
                writeStory.putExtra("prompt", userPrompt.getUserPrompt());
                writeStory.putExtra("promptID", userPrompt.getPromptID());
                writeStory.putExtra("userID", userPrompt.getUserID());
                mContext.startActivity(writeStory);
            }
        });

        //Bookmark button handling
        UserService userService = UserService.getInstance();
        // First paints the icon for this prompt's current bookmark state, then attaches the tap
        // handler, which is given the UserService singleton.
        BookmarkHandler bookmarkHandler = new BookmarkHandler();
        //Setting button color of bookmark button
        bookmarkHandler.setBookmarkButonState(mContext, promptsViewHolder.card_bookmark, userPrompt);

        // adding onclick event listener to bookmark imageview
        bookmarkHandler.setBookmarkButtonClickListener(mContext, promptsViewHolder.card_bookmark,
                userPrompt, userService);

        //Setting share button working
        promptsViewHolder.card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHandler.createDynamicLink(userPrompt, mContext);
            }
        });
    }

    private void showUserProfile() {
        Intent goToProfile = new Intent(mContext, PromptsBySpecificUserActivity.class);
        // The String[] cast selects the array overload of putExtra; a bare null would match
        // several overloads and would not compile. The extra is stored with a null value.
        goToProfile.putExtra("bookmarks", (String[]) null);
        // The profile screen receives the author's id, name and image URL exactly as they are in
        // userPrompt, nulls included.
        goToProfile.putExtra("userID", userPrompt.getUserID());
        goToProfile.putExtra("userName", userPrompt.getUserName());
        goToProfile.putExtra("userImageURL", userPrompt.getUserImageURL());
        mContext.startActivity(goToProfile);
    }

    @Override
    public int getItemCount() {
        // The list always has exactly one card, whether it shows the subscription message or the
        // real prompt.
        return 1;
    }
}
