/*
 * Shows a single story: its text is downloaded from Firebase Storage, and the screen also shows
 * the author, the time posted, the prompt card, the upvote control and a preview of the comments
 * with a box to send a new one. The intent extras fill the fields, and the parcelled userStory
 * object is shared by the upvote, profile and comment paths. onCreate sends users who are not
 * logged in to the login screen; otherwise it starts the async loads, whose callbacks fill the
 * views later. Comments come through gotCommentIDs, then setUpCommentUI, then the send button,
 * then handleSendCommentButtonEvent, and finally handleCommentSubmissionEvent.
 */
package com.pellenex.writingprompts.story;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.LikeHandler;
import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.UpvoteHandler;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WritingPrompts;
import com.pellenex.writingprompts.comment.CommentActivity;
import com.pellenex.writingprompts.comment.CommentAdapter;
import com.pellenex.writingprompts.comment.CommentHandler;
import com.pellenex.writingprompts.comment.Comments;
import com.pellenex.writingprompts.profile.PromptsBySpecificUserActivity;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the comment callbacks, the upvote UI callback and the click listener for the "read
 * more comments" label, so that CommentHandler and UpvoteHandler can report back to this activity.
 */
public class ShowStoryActivity extends AppCompatActivity implements CommentHandler.CommentEventHandler, UpvoteHandler.StoryUpvoteListener, View.OnClickListener {

    public ImageView promptUserImage;
    private UpvoteHandler mUpvoteHandler;
    /**
     * Always set to this activity in onCreate; it is handed to UpvoteHandler so that the handler
     * calls upvoteHandlerUpdateUI here.
     */
    private UpvoteHandler.StoryUpvoteListener mStoryUpvoteListener;
    private RecyclerView commentsRecylerView;
    private Context mContext;
    private String storyID;
    private TextView dateTV;
    private TextView storyContentTV;
    private TextView userNameTV;
    private ImageView userImageIV;
    /**
     * These start as the story author's details from the intent, but setUserDetails overwrites
     * them with the commenting user's details, so openUserProfile reads the author from userStory
     * instead.
     */
    private String userName;
    private TextView upvote;
    private String userImageURL;
    private UserStories userStory;
    private String userID;
    private String storyDownloadURL;
    private TextView promptTV;
    private String promptID;
    private String promptContent;
    private UserPrompts userPrompt;
    private TextView promptDateTV;
    private TextView promptUserName;
    private ProgressDialog mPD;
    private LikeButton likeButton;
    private UserService mUserService;
    private CommentAdapter adapter;
    private View writeStory;
    private int accentColor;
    private int sideTextColor;
    //_____COMMENT______
    private ArrayList<String> mCommentIDsArrayList = new ArrayList<>();
    private TextView readMoreComments;
    private EditText editText;
    private Button sendButton;

    /**
     * Placeholder only; the send path overwrites it with the edit text's content before anything
     * is submitted.
     */
    private String comment = "Comment not available.";
    private User mUser;
    private String userEmail = "noreply+comment@mail.example";
    private ArrayList<Comments> commentList = new ArrayList<>();

    private boolean isReplyActivity = false;
    /**
     * Passed to CommentAdapter in setUpCommentUI; no shown code changes it from true.
     */
    private boolean isSingleComment = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_story);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Every extra is optional here; a missing key leaves its field null, which the later null
        // checks on storyDownloadURL and userStory cover.
        if (getIntent().getExtras() != null) {
            //story Info
            storyID = getIntent().getExtras().getString("storyID");

            storyDownloadURL = getIntent().getExtras().getString("storyDownloadURL");
            userID = getIntent().getExtras().getString("userID");
            userName = getIntent().getExtras().getString("userName");
            userImageURL = getIntent().getExtras().getString("userImageURL");

            userStory = getIntent().getExtras().getParcelable("story");

            //prompt
            promptID = getIntent().getExtras().getString("promptID");
            promptContent = getIntent().getExtras().getString("prompt");
        }


        mUserService = UserService.getInstance();

        // With no signed-in user the activity finishes right after starting login, so none of the
        // views or listeners below are set up.
        if (mUserService.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();

        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Story");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            // The navigation icon exists only after setDisplayHomeAsUpEnabled, so it is tinted
            // white here, after the action bar is configured.
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            mStoryUpvoteListener = this;

            storyContentTV = findViewById(R.id.story);
            userNameTV = findViewById(R.id.story_user_name);
            userImageIV = findViewById(R.id.story_userImage);
            dateTV = findViewById(R.id.story_date_tv);
            upvote = findViewById(R.id.story_likesCount);
            likeButton = findViewById(R.id.story_star_button);

            promptTV = findViewById(R.id.prompt);


            // The story text, author name, date and avatar are all filled in by the download's
            // success callback, so without a URL they stay empty and only the toast appears.
            if (storyDownloadURL != null) {
                initFirebaseStorageDownload(storyDownloadURL);
            } else {
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }

            // Starts a one-off read of the prompt; it runs alongside the story download, and
            // either may finish first.
            getPromptAndSetInCard(mUserService, promptID);


            mContext = this;
            accentColor = ContextCompat.getColor(this, R.color.colorAccent);
            sideTextColor = ContextCompat.getColor(this, R.color.colorSideText);

            mPD = new ProgressDialog(this);
            mPD.setTitle("Loading the story");
            mPD.setMessage("A good story always requires patience.");
            // Only a download dismisses it, so it is shown only when one runs.
            if (storyDownloadURL != null) {
                mPD.show();
            }

            mUpvoteHandler = new UpvoteHandler();
            // Initial colour, weight and count come from the parcelled story, before any server
            // response. Without the "story" extra the button keeps its default look.
            if (userStory != null) {
                setUpvoteButtonColor(userStory);
            }

            // Both directions call the same handler with the same arguments; the shown code passes
            // no like/unlike flag, and the UI change arrives through upvoteHandlerUpdateUI.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    // The user is checked again at tap time, because onCreate checked only once
                    // and the sign-in state can change while the screen is open.
                    if (mUserService.getCurrentUser() != null) {
                        //this means that person is actually logged in not anonymous
                        mUpvoteHandler.handleUserStoryUpvote(mContext, userStory, mUserService, upvote, likeButton, sideTextColor, accentColor, mStoryUpvoteListener);
                    } else {
                        //ask users to sign up
                        Toast.makeText(getApplicationContext(), "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    if (mUserService.getCurrentUser() != null) {
                        //this means that person is actually logged in not anonymous
                        mUpvoteHandler.handleUserStoryUpvote(mContext, userStory, mUserService, upvote, likeButton, sideTextColor, accentColor, mStoryUpvoteListener);
                    } else {
                        //ask users to sign up
                        Toast.makeText(getApplicationContext(), "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                    }

                }
            });

            commentsRecylerView = findViewById(R.id.comments_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            commentsRecylerView.setLayoutManager(layoutManager);

            editText = findViewById(R.id.messageEditText);
            sendButton = findViewById(R.id.sendButton);

            readMoreComments = findViewById(R.id.read_more_comments);
            readMoreComments.setOnClickListener(this);

            mContext = this;
            mUserService = UserService.getInstance();

            // Passes this activity as the context; the comment data arrives later in gotCommentIDs
            // and setUpCommentUI.
            CommentHandler.getCommentIDs(mContext, mUserService, storyID);



        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like back, so the same exit transition as in onPause
        // plays.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Swaps in the closing animations whenever the activity pauses, mirroring the opening pair
        // set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * One-off read of Prompts/<promptID>. The card's text and click action are set only when the
     * snapshot holds a prompt with text, so tapping before that, or after a cancelled read, does
     * nothing.
     */
    private void getPromptAndSetInCard(UserService mUserService, String promptID) {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(promptID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                userPrompt = dataSnapshot.getValue(UserPrompts.class);
                if (userPrompt != null && userPrompt.getUserPrompt() != null) {
                    promptTV.setText(userPrompt.getUserPrompt());

                    // The story IDs are parsed from the same snapshot and attached to the prompt,
                    // because setPromptCardClickListener reads them from getStories().
                    Map<String, String> stories = StoryHandler.getStoryIDs(dataSnapshot);
                    userPrompt.setStories(stories);

                    setPromptCardClickListener(userPrompt);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Opens the list of stories under this prompt, passing the prompt's fields, the prompt object
     * itself and its story IDs.
     */
    private void setPromptCardClickListener(final UserPrompts userPrompt) {
        promptTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open the list of stories written under this prompt
                Intent intent = new Intent(mContext, ListStoriesUnderAPromptActivity.class);

                intent.putExtra("prompt", userPrompt.getUserPrompt());
                intent.putExtra("promptID", userPrompt.getPromptID());
                intent.putExtra("userID", userPrompt.getUserID());
                intent.putExtra("userName", userPrompt.getUserName());
                intent.putExtra("userImageURL", userPrompt.getUserImageURL());


                intent.putExtra("promptObj", userPrompt);

                // Only the map's values are sent. For example, two entries mapping keys to story
                // IDs s1 and s2 give a two-element array, in the map's iteration order.
                String[] array = userPrompt.getStories().values().toArray(new String[0]);


                intent.putExtra("storyIDArray", array);
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public void upvoteHandlerUpdateUI(UserStories userStory, TextView upvote, LikeButton likeButton) {
        if (userStory.isLiked) {
            //its being disliked or removed
            userStory.isLiked = false;
            userStory.storyLikeCount = userStory.storyLikeCount - 1;
            String countInWords = LikeHandler.getLikeInTextFrom(userStory.storyLikeCount);
            // The empty-string prefix turns the formatted count into a String for setText.
            upvote.setText("" + countInWords);
            upvote.setTextColor(sideTextColor);
            upvote.setTypeface(null, Typeface.NORMAL);
        } else {
            //its being liked or added
            userStory.isLiked = true;
            userStory.storyLikeCount = userStory.storyLikeCount + 1;

            String countInWords = LikeHandler.getLikeInTextFrom(userStory.storyLikeCount);
            upvote.setText("" + countInWords);
            upvote.setTextColor(accentColor);
            upvote.setTypeface(upvote.getTypeface(), Typeface.BOLD);
        }


    }


    /**
     * Downloads the story file and, on success, fills in the text and author details. The progress
     * dialog is dismissed on success, on a decoding error and on failure, so every outcome closes
     * it.
     */
    private void initFirebaseStorageDownload(String storyDownloadURL) {

        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl(storyDownloadURL);

        // Reads at most 1024 * 1024 bytes (1 MiB); Firebase fails the task for larger files, and
        // that failure reaches the toast in onFailure.
        storageReference.getBytes(1024 * 1024).addOnSuccessListener(
                new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {

                        try {
                            // The bytes are decoded as UTF-8, and surrounding whitespace is
                            // trimmed before display.
                            String content = new String(bytes, "UTF-8");
                            content = content.trim();
                            storyContentTV.setText(content);

                            // The author name is underlined to show it can be tapped; the name,
                            // the date and the avatar all open the same profile screen.
                            SpannableString underlinedName = new SpannableString(userName);
                            underlinedName.setSpan(new UnderlineSpan(), 0, underlinedName.length(), 0);
                            userNameTV.setText(underlinedName);
                            userNameTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    openUserProfile();
                                }
                            });

                            if (userStory != null) {
                                // Without a parcelled story there is no timestamp, so a fixed
                                // phrase is shown instead.
                                String timeAgo = userStory.getTimeDifference(userStory);
                                dateTV.setText(timeAgo);
                            } else {
                                dateTV.setText("some time ago");
                            }

                            dateTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUserProfile();
                                }
                            });

                            // Glide loads the avatar with a circle crop, using the application
                            // context so that the request is not tied to this activity's views.
                            Glide.with(getApplicationContext())
                                    .load(userImageURL)
                                    .apply(RequestOptions.circleCropTransform()) // round image
                                    .into(userImageIV);


                            userImageIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUserProfile();
                                }
                            });

                            // mPD is created after the download starts, so the callbacks check it
                            // before dismissing it.
                            if (mPD != null) {
                                if (mPD.isShowing()) {
                                    mPD.dismiss();
                                }
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            if (mPD != null) {
                                if (mPD.isShowing()) {
                                    mPD.dismiss();
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                Toast.makeText(ShowStoryActivity.this, "Oops! Couldn't load please try again. Please try again!", Toast.LENGTH_SHORT).show();
                if (mPD != null) {
                    if (mPD.isShowing()) {
                        mPD.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Opens the story author's profile. The author details come from userStory; the current user's
     * bookmarks come from the application-wide user object and are sent as an array, or as null
     * when that user has no bookmarks map.
     */
    private void openUserProfile() {
        User globalUser = ((WritingPrompts) mContext.getApplicationContext()).getUserGotFromFirebase();
        String[] bookmarksArrayList = null;
        Map<String, String> bookmarks = globalUser.getBookmarks();
        if (bookmarks != null) {
            bookmarks = globalUser.getBookmarks();
        }

        if (bookmarks != null) {
            bookmarksArrayList = bookmarks.values().toArray(new String[0]);
        }
        Intent intent = new Intent(mContext, PromptsBySpecificUserActivity.class);
        intent.putExtra("bookmarks", bookmarksArrayList); //bookmarks passed here
        intent.putExtra("userID", userStory.getUserID());
        intent.putExtra("userName", userStory.getUserName());
        intent.putExtra("userImageURL", userStory.getUserImageURL());


        mContext.startActivity(intent);
    }


    /**
     * Sets the initial look from the parcelled story without changing the count; liked shows the
     * accent colour and bold text, and unliked shows the side colour and normal text, the same
     * styles upvoteHandlerUpdateUI uses.
     */
    private void setUpvoteButtonColor(UserStories userStory) {
        if (userStory.isLiked) {
            //if the user is already in the liked list then show this

            String countInWords = LikeHandler.getLikeInTextFrom(userStory.storyLikeCount);
            this.upvote.setText("" + countInWords);
            this.likeButton.setLiked(true);
            this.upvote.setTextColor(accentColor);
            this.upvote.setTypeface(upvote.getTypeface(), Typeface.BOLD);
        } else {
            // if a user is not in the liked list show this.
            String countInWords = LikeHandler.getLikeInTextFrom(userStory.storyLikeCount);
            this.upvote.setText("" + countInWords);
            this.likeButton.setLiked(false);
            this.upvote.setTextColor(sideTextColor);
            this.upvote.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * One-off read of Users/<current user ID>, used when no logged-in user is cached. The submit
     * happens only inside onDataChange; onCancelled reports a failed submission.
     */
    private void getUserDetailsFromFirebaseAndCallSubmitComment(UserService mUserService, final String comment) {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(mUserService.getCurrentUserID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The fetched user is cached in the fields first, so the userID passed to the
                // submit call is the current user's ID.
                final User loggedInUser = dataSnapshot.getValue(User.class);
                setUserDetails(loggedInUser, mUserService.getCurrentUserID());

                CommentHandler.submitCommentToFirebase(comment, userStory, userID, loggedInUser, ShowStoryActivity.this, false, null);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                handleCommentSubmissionEvent(false, null);
            }
        });


    }


    /**
     * Replaces the activity's name, email, image and ID fields with those of the given user; the
     * comment submission reads userID right after this.
     */
    private void setUserDetails(User loggedInUser, String currentUserID) {
        mUser = loggedInUser;
        userName = mUser.getUserName();
        userEmail = mUser.getUserEmail();
        userImageURL = mUser.getUserImageURL();
        userID = currentUserID;

    }

    /**
     * finish is called before startActivity; the new activity still starts, and this one is
     * removed from the back stack.
     */
    private void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        finish();
        startActivity(intent);
    }


    @Override
    public void handleCommentSubmissionEvent(boolean isCommentSubmitted, Comments comment) {
        enableCommentElements();
        if (isCommentSubmitted) {
            this.commentList.add(0, comment);
            mCommentIDsArrayList.add(0, comment.getcID());
            editText.setText("");
            // adapter is always set at this point, because the send button gets its listener only
            // in setUpCommentUI, right after the adapter is created.
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Could not submit comment. Try again, later! ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleSendCommentButtonEvent() {

        comment = editText.getText().toString();

        // The input and send button are disabled until the submission callback, so repeated taps
        // cannot send the same comment twice while one is in flight.
        disableCommentElements();

        // If the app has a cached user profile, it is used directly; if only the auth user exists,
        // the profile is first read from the database, and that read's callback submits the
        // comment.
        if (mUserService.getLoggedInUser() != null && mUserService.getCurrentUser() != null) {
            setUserDetails(mUserService.getLoggedInUser(), mUserService.getCurrentUserID());
            CommentHandler.submitCommentToFirebase(comment, userStory, userID, mUserService.getLoggedInUser(), this, false, null);
        } else if (mUserService.getLoggedInUser() == null && mUserService.getCurrentUser() != null) {

            //load data for user again
            getUserDetailsFromFirebaseAndCallSubmitComment(mUserService, comment);
        }

    }

    private void disableCommentElements() {

        editText.setEnabled(false);
        sendButton.setEnabled(false);


    }

    private void enableCommentElements() {
        editText.setEnabled(true);
        sendButton.setEnabled(true);
    }

    @Override
    public void gotCommentIDs(ArrayList<String> allCommentIDs) {
        if (!allCommentIDs.isEmpty()) {
            mCommentIDsArrayList = allCommentIDs;
            readMoreComments.setText("Read more comments(" + mCommentIDsArrayList.size() + ") >");
            CommentHandler.getOneComment(mContext, mUserService, allCommentIDs);

        } else {
            readMoreComments.setText("Read more comments(0) >");
            setUpCommentUI(new ArrayList<>());
        }
    }

    @Override
    public void setUpCommentUI(ArrayList<Comments> comments) {
        commentList = comments;
        adapter = new CommentAdapter(commentList, mContext, userStory, isSingleComment);

        commentsRecylerView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = editText.getText().toString();

                // Comments must be 1 to 200 characters long: 201 characters are refused as too
                // long, and 0 are refused as blank.
                if (comment.length() > 200) {
                    Toast.makeText(mContext, "Please write a shorter comment.", Toast.LENGTH_SHORT).show();
                } else {

                    if (comment.length() > 0) {
                        handleSendCommentButtonEvent();
                    } else {
                        Toast.makeText(mContext, "Can't submit blank comment. Please write one!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.read_more_comments:
                if (!commentList.isEmpty()) {
                    Intent i = new Intent(ShowStoryActivity.this, CommentActivity.class);
                    i.putStringArrayListExtra("commentIDsArray", mCommentIDsArrayList);
                    i.putExtra("userStory", userStory);
                    startActivity(i);
                } else {
                    Toast.makeText(mContext, "No comments here. Maybe write one?", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
