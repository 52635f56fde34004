/*
 * Shows the comments of a story, or the replies under one comment, and lets the signed-in user
 * post a new one. The intent extras choose the mode and carry the comment IDs to load. A non-empty
 * ID list is handed to CommentHandler.getComments, while an empty one builds the list UI straight
 * away with no fetch. setUpCommentUI installs the adapter and the send listener, which checks the
 * length and calls handleSendCommentButtonEvent; that resolves the user, disables the inputs and
 * submits through CommentHandler with this activity as the handler. handleCommentSubmissionEvent
 * then re-enables the inputs and puts the new comment into the shared commentList the adapter
 * shows.
 */
package com.pellenex.writingprompts.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CommentActivity extends AppCompatActivity implements CommentHandler.CommentEventHandler {

    private Context                 mContext;
    private String                  storyID  = "Get this story ID";

    private String                  comment  = "Comment not available.";            // updated when user clicks SEND button
            private EditText        editText;
            private Button          sendButton;
            private RecyclerView    commentsRecylerView;
            private CommentAdapter  adapter;
            private User            mUser;                                          // through "setUserDetails()" using logged in user or acquired current user
    private UserStories             userStory;
    private UserService             mUserService;

    /**
     * setUpCommentUI replaces this with the list it is given, and the adapter holds that same list
     * object, so an insert in handleCommentSubmissionEvent is what notifyDataSetChanged redraws.
     */
    private ArrayList<Comments> commentList = new ArrayList<>();                 // when asynchronous tasks finish, this is passed to RecyclerView's adapter to populate the list
                private String  userName;
        private String  userEmail;
        private String  userImageURL;
        /**
         * Set in setUserDetails from UserService.getCurrentUserID() and passed as the commenter's
         * ID to each submitCommentToFirebase call.
         */
        private String  userID;

    /**
     * IDs of the comments to load, from the "commentIDsArray" extra; it is empty when the reply
     * link opens a thread, so nothing is fetched.
     */
    private ArrayList   <String>  mCommentIDsArrayList;
    /**
     * True when opened from a comment's reply or see-replies link. It switches the hint and title,
     * makes the adapter show OPComment as row 0, sends new comments to the end of the list, and is
     * passed with OPComment to submitCommentToFirebase.
     */
    private boolean     isReplyActivity = false;
    private Comments    OPComment;
            private String      userNameOfOP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Extras are read before the views because the reply flag and OP name decide the title and
        // hint below. OPComment is only read in reply mode, so it stays null for a story's
        // top-level comments.
        if(getIntent().getExtras() != null){
            mCommentIDsArrayList         = getIntent().    getStringArrayListExtra("commentIDsArray");
            userStory                    = getIntent().    getParcelableExtra("userStory");
            isReplyActivity              = getIntent().    getBooleanExtra("isReplyActivity", false);
            if(isReplyActivity){
                 OPComment                = getIntent().    getParcelableExtra("OPComment");
                 userNameOfOP             = OPComment.      getUserName();
            }
        }

        // Toolbar stuff
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Comments");

        // Toolbar stuff
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // now set the back button arrow color to white
        Drawable backArrow = myToolbar.getNavigationIcon();
        if (backArrow != null) {
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        editText            = findViewById(R.id.messageEditText);
        sendButton          = findViewById(R.id.sendButton);

        // set up RecyclerView
        commentsRecylerView = findViewById(R.id.comments_recyclerview);
        LinearLayoutManager layoutManager   = new LinearLayoutManager(mContext);
        commentsRecylerView.setLayoutManager(layoutManager);

        mContext        = CommentActivity.this;
        mUserService    = UserService.getInstance();
        // With IDs, the fetch goes to CommentHandler.getComments; until setUpCommentUI runs, the
        // RecyclerView has no adapter and the send button has no listener. An empty list skips the
        // fetch and sets the UI up at once with the empty commentList.
        if(!mCommentIDsArrayList.isEmpty()) CommentHandler.getComments(mContext, mUserService, mCommentIDsArrayList);
        else setUpCommentUI(commentList);

        // Reply mode overrides the "Comments" title set above, so a thread opened on a comment by
        // user X reads "Replies to X".
        if(isReplyActivity){
            editText.requestFocus();
            editText.setHint("Reply to "+ userNameOfOP);
            myToolbar.setTitle("Replies to "+ userNameOfOP);
        }
    }

    /**
     * Used when UserService has an auth user but no cached profile: reads Users/<currentUserID>
     * once, caches it through setUserDetails, then submits with that User. The inputs stay
     * disabled until the submission callback, or the cancelled case below, re-enables them.
     */
    private void getUserDetailsFromFirebaseAndCallSubmitComment(final UserService mUserService, final String comment) {

        DatabaseReference userReference =
                mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(mUserService.getCurrentUserID());
        ValueEventListener getUserFromFirebaseListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final User user = dataSnapshot.getValue(User.class);

                setUserDetails(user, mUserService.getCurrentUserID());

                CommentHandler.submitCommentToFirebase(
                        comment,
                        userStory,
                        userID,
                        user,
                        CommentActivity.this, isReplyActivity, OPComment);
            };

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reported like a failed submission, so the inputs come back with a message.
                handleCommentSubmissionEvent(false, null);
            }
        };
        // A single-value listener fires once and then detaches, so repeated sends don't pile up
        // listeners on the user node.
        userReference.addListenerForSingleValueEvent(getUserFromFirebaseListener);
    }

    private void launchLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        this.finish();
        startActivity(intent);
    }

    @Override
    public void gotCommentIDs(ArrayList<String> commentIDs) {
        // An empty ID list fetches nothing and leaves the shown list as it is.
        if(!commentIDs.isEmpty()) CommentHandler.getComments(mContext, mUserService, commentIDs);
    }

    @Override
    public void handleSendCommentButtonEvent() {
        // take the current text and disable editing while the comment is submitted
        comment = editText.getText().toString();

        disableCommentElements();

        // A cached logged-in user is used directly. If only the auth user exists, the profile is
        // read from Users/<currentUserID> before submitting. If there is neither, nothing is
        // submitted and the inputs are enabled again.
        if (mUserService.getLoggedInUser() != null && mUserService.getCurrentUser() != null) {

            // update user details first
            setUserDetails(mUserService.getLoggedInUser(), mUserService.getCurrentUserID());

            // The cached User is used as is, with no fresh read; the outcome comes back through
            // handleCommentSubmissionEvent on this activity.
            CommentHandler.submitCommentToFirebase(comment, userStory, userID, mUser, this, isReplyActivity, OPComment); // in background
        } else if(mUserService.getLoggedInUser() == null && mUserService.getCurrentUser() != null) {
            getUserDetailsFromFirebaseAndCallSubmitComment(mUserService, comment);
        } else {
            enableCommentElements();
        }

    }

    @Override
    public void handleCommentSubmissionEvent(boolean commentSubmitted, Comments comment) {

        // Inputs come back for both outcomes, so a failed send can be retried with its text still
        // in the box; the text is only cleared on success.
        enableCommentElements();

        if (commentSubmitted) {
            // add comment to the TOP of current recyclerview, or to the end of the replies
            if(!isReplyActivity) commentList.add(0, comment);
            else                 commentList.add(comment);

            // reset editText to blank so the hint can pop up
            editText.setText("");

            // notify of change
            adapter.notifyDataSetChanged();

        } else Toast.makeText(this, "Could not submit comment. Try again, later! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches the given profile and ID for the submit call that follows; user must be non-null, as
     * its getters are called directly.
     */
    private void setUserDetails(User user, String userID) {
        mUser       = user;
        this.userName      = mUser.getUserName();
        this.userEmail     = mUser.getUserEmail();
        this.userImageURL  = mUser.getUserImageURL();
        this.userID        = userID;
    }

    /**
     * Called before a submission starts, so the button cannot start a second one while the first
     * is pending.
     */
    private void disableCommentElements() {
        editText.setEnabled(false);
        sendButton.setEnabled(false);
    }

    private void enableCommentElements(){
        editText.setEnabled(true);
        sendButton.setEnabled(true);
    }

    @Override
    public void setUpCommentUI(ArrayList<Comments> comments) {
        // This list becomes commentList itself, so later inserts in handleCommentSubmissionEvent
        // reach the adapter without building a new one.
        commentList = comments;
        adapter     = new CommentAdapter(commentList, mContext, userStory, isReplyActivity, OPComment);
        commentsRecylerView.setAdapter(adapter);

        // send all data to server when user clicks SEND button.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = editText.getText().toString();
                // Only 1 to 200 characters are sent: 201 characters get the shorter-comment toast,
                // an empty box the blank one. Whitespace counts, so a single space passes.
                if(comment.length() > 200){
                    Toast.makeText(mContext, "Please write a shorter comment.", Toast.LENGTH_SHORT).show();
                } else if(comment.length() <= 0){
                    Toast.makeText(mContext, "Can't submit blank comment. Please write one!", Toast.LENGTH_SHORT).show();
                }
                else handleSendCommentButtonEvent();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
