/*
 * Binds comments to cards in a RecyclerView and turns taps on a card into new screens. In reply
 * mode the original comment fills row 0 and the list is shifted by one, so getItemCount and
 * onBindViewHolder must agree on that offset. Reply and see-replies links open another
 * CommentActivity in reply mode, with an empty ID list or the reply IDs; name and avatar taps open
 * the author's profile. commentList is the caller's own list, so changes made there show after
 * notifyDataSetChanged.
 */
package com.pellenex.writingprompts.comment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.story.UserStories;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Chooses the single_comment_card layout; only the four-argument constructor sets it.
     */
    private boolean isSingleComment     = false;
    private boolean isReplyActivity     = false;
    private final ArrayList<Comments>   commentList;
    private final Context               mContext;
    private UserStories                 userStory;
    private Comments                    OPComment;

    /**
     * For a lone comment: reply mode stays off and OPComment null, so every row maps straight to
     * commentList.
     */
    public CommentAdapter(ArrayList<Comments> commentList, Context context, UserStories story, boolean isSingleComment) {
        this.commentList        = commentList;
        this.mContext           = context;
        this.userStory          = story;
        this.isSingleComment    = isSingleComment;
    }

    /**
     * Used by CommentActivity; when isReplyActivity is true, OPComment must be set because row 0
     * is bound to it.
     */
    public CommentAdapter(ArrayList<Comments> commentList, Context context, UserStories story, boolean isReplyActivity, Comments OPComment) {
        this.commentList        = commentList;
        this.mContext           = context;
        this.userStory          = story;
        this.isReplyActivity    = isReplyActivity;
        this.OPComment          = OPComment;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(isSingleComment) {return   new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comment_card, parent, false));}
        else                {return   new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_card, parent, false));}
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With 3 replies there are 4 rows: position 0 shows OPComment, position 2 shows
        // commentList.get(1).
        if(isReplyActivity){
            // the original comment is shown first, its replies follow
            if(position==0)     {
                 setCommentCardDetails(holder, OPComment);
                 // The OP row gets no click listeners; its links are hidden instead.
                 holder.replyTV.setVisibility(View.INVISIBLE);
                 holder.seeRepliesTV.setVisibility(View.INVISIBLE);
            }
            else {
                Comments comment = commentList.get(position-1);
                setCommentCardDetails(holder, comment);
                // A card that showed the OP row had these hidden.
                holder.replyTV.setVisibility(View.VISIBLE);
                holder.seeRepliesTV.setVisibility(View.VISIBLE);
                setClickListeners(holder, comment);
            }
        } else {
            final Comments comment = commentList.get(position);
            setCommentCardDetails(holder, comment);
            setClickListeners(holder, comment);
        }
    }

    /**
     * Wires the reply, see-replies, name and avatar taps for one card. It runs on each bind, so a
     * recycled holder's listeners are replaced by ones for its new comment.
     */
    private void setClickListeners(final ViewHolder holder, final Comments comment) {

        holder.replyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send comment's object and userstory object for later use
                ArrayList<String>   mCommentIDsArrayList        = new ArrayList<>(); // empty
                // The empty ID list makes the new CommentActivity skip the fetch and show only
                // this comment as OP, ready for a reply.
                Intent replyIntent = new Intent(mContext, CommentActivity.class);
                // classify this intent for upcoming logic
                replyIntent.putExtra("isReplyActivity",           true);
                replyIntent.putStringArrayListExtra("commentIDsArray",         mCommentIDsArrayList);
                replyIntent.putExtra("userStory",         userStory);
                replyIntent.putExtra("OPComment",         comment);
                mContext.startActivity(replyIntent);
            }
        });

        // getReplies maps to reply IDs, and its size is the count shown. A null map shows a count
        // of 0 and a toast instead of opening a thread.
        if(comment.getReplies() != null) {
            holder.seeRepliesTV.setText("See replies (" + comment.getReplies().size() + ")");
            holder.seeRepliesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The map's values, in its iteration order, become commentIDsArray for the
                    // reply screen to fetch.
                    ArrayList<String> mCommentIDsArrayList = new ArrayList<>(comment.getReplies().values());
                    Intent replyIntent = new Intent(mContext, CommentActivity.class);
                    // classify this intent for upcoming logic
                    replyIntent.putExtra("isReplyActivity", true);
                    replyIntent.putStringArrayListExtra("commentIDsArray", mCommentIDsArrayList);
                    replyIntent.putExtra("userStory", userStory);
                    replyIntent.putExtra("OPComment", comment);
                    mContext.startActivity(replyIntent);
                }
            });
        } else {
            holder.seeRepliesTV.setText("See replies (" + 0 + ")");
            holder.seeRepliesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, "No replies yet. Write your own!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // open user profile when userName is clicked!
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(comment);
            }
        });

        // open user profile when userImage is clicked!
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(comment);
            }
        });
    }

    /**
     * Passes the author's ID, name and image URL taken from the comment itself, so no user lookup
     * happens here.
     */
    private void openProfile(Comments comment) {

        Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
        intent.putExtra("userID", comment.getUserID());
        intent.putExtra("userName",       comment.getUserName());
        intent.putExtra("userImageURL",  comment.getUserImageURL());

        mContext.startActivity(intent);
    }

    /**
     * A null image URL loads the bundled ic_userimage instead; both are circle-cropped. A null
     * time shows "some time ago" in place of the age from getTimeDifference.
     */
    private void setCommentCardDetails(@NonNull ViewHolder holder, Comments comment) {
        // set all relevant comment details including the user's details!
        holder.commentTextTV    .setText(comment.getcText());
        holder.userName         .setText(comment.getUserName());
        if(comment.getUserImageURL() != null){
            Glide.with(mContext)
                    .load(comment.getUserImageURL())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.userImage);
        } else {
            Glide
                    .with(mContext)
                    .load(R.mipmap.ic_userimage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.userImage);
        }

        if (comment.getTime() != null) {
            String timeString = comment.getTimeDifference(comment);
            holder.commentDate.setText(timeString);
        }
        else holder.commentDate.setText("some time ago");

    }

    @Override
    public int getItemCount() {return isReplyActivity ? commentList.size() + 1 : commentList.size();}

    @Override public void onClick(View view) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView     commentTextTV;
        public ImageView    userImage;
        public TextView     userName;
        public TextView     commentDate;
        public TextView     replyTV;
        public TextView     seeRepliesTV;

        /**
         * Every bind path touches replyTV and seeRepliesTV, so both card layouts need all six IDs.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            commentTextTV   = itemView.findViewById(R.id.comment_text);
            userName        = itemView.findViewById(R.id.userName_tv);
            commentDate     = itemView.findViewById(R.id.date_tv);
            userImage       = itemView.findViewById(R.id.userImage_iv);
            replyTV         = itemView.findViewById(R.id.replyTV);
            seeRepliesTV    = itemView.findViewById(R.id.see_replies);
        }
    }
}
