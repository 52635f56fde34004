/*
 * Shows one story's snippet with its author, relative date and like count, reading the story once
 * by the ID passed in the intent and marking it liked when the signed-in user's ID is among its
 * likes. Taps on the read-more link or the layout open ShowStoryActivity with the story's fields.
 * Like and unlike taps go through UpvoteHandler, which calls back upvoteHandlerUpdateUI. When the
 * intent sets isReplyActivity, comments named by the given IDs are loaded through CommentHandler,
 * setUpCommentUI shows them and wires the send button, and handleCommentSubmissionEvent takes each
 * result. Views are bound only when the intent carries extras.
 */
package com.pellenex.writingprompts.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.UpvoteHandler;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.comment.CommentAdapterForShortStory;
import com.pellenex.writingprompts.comment.CommentHandler;
import com.pellenex.writingprompts.comment.Comments;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

/*
This Activity shows the story snippet of the story, if user wants to see the full story, it will be redirected to ShowStoryActivity
 */
public class ShowStorySnippetActivity extends AppCompatActivity implements OnLikeListener, UpvoteHandler.StoryUpvoteListener, View.OnClickListener, CommentHandler.CommentEventHandler {

    private Context mContext;
    private UserService mUserService;
    UpvoteHandler mUpvoteHandler;
    /**
     * Set to this activity in onCreate and handed to UpvoteHandler with each vote, so it can call
     * upvoteHandlerUpdateUI.
     */
    UpvoteHandler.StoryUpvoteListener mStoryUpvoteListener;

    /**
     * Read from the intent; in reply mode setUpCommentUI replaces it with the story ID of the
     * first loaded comment.
     */
    String storyID;

    private ImageView userImage;
    TextView userNameTV;
    TextView date;
    TextView readFullStory;
    TextView storyContainer;
    private ConstraintLayout mConstraintLayout;
    TextView likesCount;
    LikeButton likeButton;
    /**
     * Resolved once in onCreate and passed to UpvoteHandler to color the like count and button.
     */
    private int accentColor;
    private int sideTextColor;
    TextView editStory;

    /**
     * Set from the isReplyActivity extra; decides whether the comment views are shown and whether
     * a submitted comment is appended to commentList.
     */
    private boolean isReplyActivity = false;


    /**
     * Null until a story read succeeds; showFullStory and comment submission read it.
     */
    private UserStories userStory;

    private Button sendButton;
    private EditText editText;
    private String comment;
    private User mUser;

    private RecyclerView commentRecyclerview;
    private NestedScrollView nestedScrollView;

    private ArrayList<String> mCommentIDsArrayList;
    /**
     * The loaded comments from setUpCommentUI, also handed to the adapter; null outside reply
     * mode.
     */
    private ArrayList<Comments> commentList;
    private CommentAdapterForShortStory adapter;

    /**
     * Copies of the commenting user's profile, filled by setUserDetails before each submit.
     */
    private String userName;
    private String userEmail;
    private String userImageURL;
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_story_snippet);
        /**
         * Setting custom transition.
         */
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        //INSTANTIATIONS:
        mUpvoteHandler = new UpvoteHandler();
        mUserService = UserService.getInstance();
        mContext = this;


        // Without extras no view is bound and nothing loads.
        if(getIntent().getExtras() != null){
            storyID = getIntent().getStringExtra("storyID");
            storyContainer = findViewById(R.id.story);
            likesCount = findViewById(R.id.likesCount);
            likeButton = findViewById(R.id.star_button);
            userImage = findViewById(R.id.userImage);
            userNameTV = findViewById(R.id.user_name);
            date = findViewById(R.id.date_tv);
            editStory = findViewById(R.id.edit_story);
            readFullStory = findViewById(R.id.read_full_story);
            mConstraintLayout = findViewById(R.id.const_layout);

            accentColor = ContextCompat.getColor(this, R.color.colorAccent);
            sideTextColor = ContextCompat.getColor(this, R.color.colorSideText);

            // Reply mode reveals the hidden comment list and input row and starts loading comments
            // by ID.
            if (getIntent().getBooleanExtra("isReplyActivity", false)){
                isReplyActivity = true;
                mCommentIDsArrayList = getIntent().getStringArrayListExtra("commentIDsArray");

                commentRecyclerview = findViewById(R.id.comments_recyclerview);
                View linearLayout = findViewById(R.id.linearLayout);
                commentRecyclerview.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.VISIBLE);
                editText = findViewById(R.id.messageEditText);
                sendButton = findViewById(R.id.sendButton);
                nestedScrollView = findViewById(R.id.nestedScrollView);

                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(mContext);
                commentRecyclerview.setLayoutManager(layoutManager);

                // The activity goes in as the context and implements
                // CommentHandler.CommentEventHandler, whose setUpCommentUI builds the list and
                // wires sending.
                CommentHandler.getComments(mContext, mUserService, mCommentIDsArrayList);
            }
            mStoryUpvoteListener = this;
            //SETTING TOOLBAR:
            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow is tinted white; a toolbar without a navigation icon gives null and is
            // left alone.
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE , PorterDuff.Mode.SRC_ATOP);
            }

            if (storyID != null){
                getStoryDetailsFromFirebase(storyID);
            }
        }

    }

    /**
     * Reads Stories/<storyId> once; on success it sets userStory and fills the views, while a
     * missing node or a cancelled read leaves the screen unchanged.
     */
    private void getStoryDetailsFromFirebase(final String storyId){
        mUserService = UserService.getInstance();
        DatabaseReference databaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories");
        databaseReference.child(storyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    userStory = dataSnapshot.getValue(UserStories.class);
                    if (userStory != null) {
                        // isLiked is set when any value under likes equals the current user's ID,
                        // checked only while someone is signed in; likes {a: u1, b: u2} with user
                        // u2 marks it liked.
                        for (DataSnapshot likeSnapshot :
                                dataSnapshot.child("likes").getChildren()) {
                            if (mUserService.getCurrentUser() != null) {
                                if (likeSnapshot.getValue().equals(mUserService.getCurrentUserID()))
                                    userStory.isLiked = true;
                            }
                        }

                        setUpUI(userStory);
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void setUpUI(UserStories story){
        // Only the stored snippet is shown here; the full text opens in ShowStoryActivity.
        storyContainer.setText(story.getStSnip());

        Glide.with(this)
                .load(story.getUserImageURL())
                .apply(RequestOptions.circleCropTransform())
                .into(userImage);

        userNameTV.setText(story.getUserName());
        date.setText(story.getTimeDifference(story));


        //Editing is hidden on this screen.
        editStory.setVisibility(View.INVISIBLE);

        // Click listeners are attached only after a story has loaded, so showFullStory runs with a
        // non-null userStory.
        readFullStory.setOnClickListener(this);
        mConstraintLayout.setOnClickListener(this);

        mUpvoteHandler.setLikeButtonColorForStory(story, likesCount, likeButton, accentColor, sideTextColor);


        likeButton.setOnLikeListener(this);

    }


    /**
     * Signed-in users vote through UpvoteHandler with the loaded story and this screen's views;
     * anyone else is sent to login.
     */
    @Override
    public void liked(LikeButton likeButton) {
        if (mUserService.getCurrentUser() != null) {
                mUpvoteHandler.handleUserStoryUpvote(this,userStory, mUserService, likesCount, likeButton,sideTextColor, accentColor, mStoryUpvoteListener);
        } else {
            showLoginActivity();
        }
    }

    /**
     * Same call as liked, with the same arguments.
     */
    @Override
    public void unLiked(LikeButton likeButton) {
        if (mUserService.getCurrentUser() != null) {
            mUpvoteHandler.handleUserStoryUpvote(this,userStory, mUserService, likesCount, likeButton,sideTextColor, accentColor, mStoryUpvoteListener);

        } else {
            showLoginActivity();
        }
    }

    /**
     * Shows a short notice, then opens LoginActivity on top of this screen without finishing it.
     */
    private void showLoginActivity() {
        Context context = getApplicationContext();
        Toast.makeText(context, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
        Intent intentToShowLoginActivity = new Intent(this, LoginActivity.class);
        startActivity(intentToShowLoginActivity);
    }


    @Override
    public void upvoteHandlerUpdateUI(UserStories story, TextView textView, LikeButton likeButton) {
        mUpvoteHandler.setLikeButtonColorForStory(story, textView, likeButton, accentColor, sideTextColor);
    }

    @Override
    public void onClick(View view) {

        // Both the read-more link and the whole layout open the full story.
        switch (view.getId()) {
            case R.id.read_full_story:
                showFullStory();
                break;
            case R.id.const_layout:
                showFullStory();
                break;
        }
    }

    private void showFullStory(){

        // Extras carry the story's ID, download URL, author and prompt, plus the whole object
        // under story, which putExtra only takes as Serializable or Parcelable.
        Intent mIntent = new Intent(ShowStorySnippetActivity.this, ShowStoryActivity.class);
        mIntent.putExtra("storyID", userStory.getStID());
        mIntent.putExtra("storyDownloadURL", userStory.getStURL());
        mIntent.putExtra("userID", userStory.getUserID());
        mIntent.putExtra("userName", userStory.getUserName());
        mIntent.putExtra("userImageURL", userStory.getUserImageURL());
        mIntent.putExtra("story", userStory);
        mIntent.putExtra("promptID", userStory.getPromptID());
        startActivity(mIntent);
    }

    //========================================================================================================================================================================
    /**
     * TOOLBAR METHODS
     */
    //========================================================================================================================================================================

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back key, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set in onPause so the closing animation pair is used whenever this screen leaves the
        // foreground.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }


    /**
     * Disabled during a send so a second tap can't submit the same text while the first is
     * pending.
     */
    private void disableCommentElements(){
        editText.setEnabled(false);
        sendButton.setEnabled(false);
    }

    private void enableCommentElements(){
        editText.setEnabled(true);
        sendButton.setEnabled(true);
    }

    /**
     * Comment IDs come in through the intent here, so this callback does nothing.
     */
    @Override
    public void gotCommentIDs(ArrayList<String> arrayList) {
        //Do nothing
    }

    @Override
    public void handleCommentSubmissionEvent(boolean result, Comments mComment) {
        // Inputs come back first, on success and on failure alike.
        enableCommentElements();

        if (result) {
            // Only reply mode appends the new comment to commentList before the adapter is
            // notified.
            if (isReplyActivity) {
                commentList.add(mComment);
            }

            editText.setText("");
            adapter.notifyDataSetChanged();
            // Scrolls now and again after the pending layout pass, since the new row's height only
            // counts once it is laid out.
            nestedScrollView.fullScroll(View.FOCUS_DOWN);
            nestedScrollView.post(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else {
            Toast.makeText(this, "Could not submit comment. Try again, later! ", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads Users/<current ID> once when no profile is cached, stores it, then submits; a
     * cancelled read reports failure, so the inputs return and a toast shows.
     */
    private void getUserDetailsFromFirebaseAndCallSubmitComment(final UserService mUserService, final String comment){
        DatabaseReference mReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users");
        mReference.child(mUserService.getCurrentUserID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User mUser = dataSnapshot.getValue(User.class);
                setUserDetails(mUser, mUserService.getCurrentUserID());
                CommentHandler.submitCommentToFirebase(comment, userStory, mUserService.getCurrentUserID(), mUser, mContext, isReplyActivity, commentList.get(1));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                handleCommentSubmissionEvent(false, null);
            }
        });
    }

    /**
     * Overwrites the cached profile fields; the cached-user submit path reads userID and mUser
     * from here.
     */
    private void setUserDetails(User mUser, String userID){
        this.mUser = mUser;
        this.userName  = this.mUser.getUserName();
        this.userEmail = this.mUser.getUserEmail();
        this.userImageURL = this.mUser.getUserImageURL();
        this.userID = userID;
    }

    /**
     * Uses the cached logged-in user when present; otherwise the profile is fetched first. Inputs
     * stay disabled until handleCommentSubmissionEvent re-enables them; with nobody signed in
     * nothing is sent and they are enabled again at once.
     */
    @Override
    public void handleSendCommentButtonEvent() {
        comment = editText.getText().toString();
        disableCommentElements();

        if (mUserService.getLoggedInUser() != null && mUserService.getCurrentUser() != null) {
            setUserDetails(mUserService.getLoggedInUser(), mUserService.getCurrentUserID());
            // commentList is set in setUpCommentUI, which is also where the send button gets its
            // listener.
            CommentHandler.submitCommentToFirebase(comment, userStory, userID, mUser, mContext, isReplyActivity, commentList.get(1));
        } else if (mUserService.getLoggedInUser() == null && mUserService.getCurrentUser() != null){
            getUserDetailsFromFirebaseAndCallSubmitComment(mUserService, comment);
        } else {
            enableCommentElements();
        }
    }


    @Override
    public void setUpCommentUI(ArrayList<Comments> commentsList) {
        // The story ID is taken from the first loaded comment and the story is read again for the
        // header.
        storyID = commentsList.get(0).getStoryID();
        getStoryDetailsFromFirebase(storyID);
        commentList = commentsList;

        adapter = new CommentAdapterForShortStory(commentList,mContext,userStory);
        commentRecyclerview.setAdapter(adapter);
        // The hint names the author of the second entry, the same entry passed to
        // submitCommentToFirebase.
        editText.setHint("Reply to " + commentList.get(1).getUserName());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment  = editText.getText().toString();
                // Accepted lengths run 1 to 200: 201 characters gets the shorter-comment notice,
                // an empty box the blank notice.
                if (comment.length() > 200) {
                    Toast.makeText(mContext, "Please write a shorter comment.", Toast.LENGTH_SHORT).show();
                } else if (comment.length() > 0) {
                    handleSendCommentButtonEvent();
                } else {
                    Toast.makeText(mContext, "Can't submit blank comment. Please write one!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
