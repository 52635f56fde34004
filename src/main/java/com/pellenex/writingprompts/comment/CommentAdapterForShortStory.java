/*
 * Shows a plain, read-only list of a story's comments in comment_card views. Each row maps
 * straight to commentList, loads the avatar with Glide and shows the comment's age, while the
 * reply and see-replies links are hidden and no tap listeners are set. The list is held, not
 * copied, so the caller's changes show after a notify.
 */
package com.pellenex.writingprompts.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.story.UserStories;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CommentAdapterForShortStory extends RecyclerView.Adapter<CommentAdapterForShortStory.ViewHolder> implements View.OnClickListener {

    private boolean isReplyActivity     = false;
    private final ArrayList<Comments>   commentList;
    private final Context               mContext;
    private UserStories userStory;
    private Comments    OPComment;

    public CommentAdapterForShortStory(ArrayList<Comments> commentList, Context context, UserStories story) {

        this.commentList        = commentList;
        this.mContext           = context;
        this.userStory          = story;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                  return   new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Row n is commentList.get(n), with no OP offset.
        final Comments comment = commentList.get(position);
        setCommentCardDetails(holder, comment);
        // Hidden on every bind, so these cards never offer reply or see-replies; INVISIBLE keeps
        // their space in the layout.
        holder.replyTV.setVisibility(View.INVISIBLE);
        holder.seeRepliesTV.setVisibility(View.INVISIBLE);
    }

    /**
     * A null image URL falls back to ic_userimage and a null time to "some time ago".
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
    public int getItemCount() {return commentList.size();}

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
         * Looks up the same IDs as CommentAdapter's holder, so comment_card must provide all six.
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
