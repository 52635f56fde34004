/*
 * Shows one prompt, named by the "id" intent extra, in a card with the author's name and avatar, a
 * like count and like button, and bookmark and share controls. When someone is signed in, the
 * "mock" child under their user record is removed, the record is then read, its bookmarks are
 * turned into an ordered map and a reverse map, and the user is stored in UserService and the
 * application. Only after that is the prompt read, so like and bookmark state can be checked
 * against mUser. A guest skips straight to the prompt read. The prompt callback fills userPrompt,
 * works out its like count and liked and bookmarked flags, then setPromptInUI binds the views and
 * installs the like and bookmark listeners.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SinglePromptActivity extends AppCompatActivity {

    private TextView promptTV;
    private TextView userNameTV;
    private TextView genreTV;
    private TextView writeStoryTV;
    private ImageView userImageIV;
    private TextView likeCount;
    private ImageView bookmarkIV;
    private ImageView shareIV;
    /**
     * Null until the user record arrives, and always null for a guest; the like and bookmark
     * checks in the prompt callback read it.
     */
    private User mUser;
    private UserService mUserService;
    private Uri shortLink;
    private int accentColor;
    private int sideTextColor;
    private Context mContext;
    private BookmarkHandler mBookmarkHandler;
    private UpvoteHandler mUpvoteHandler;
    private FirebaseUser currentUser;
    private UpvoteHandler.PromptUpvoteListener mPromptUpvoteListener;
    /**
     * Bookmark values in descending key order; set only when the user has at least one bookmark.
     */
    private String[] currentUserBookmarks;
    LikeButton likeButton;
    private String userID;
    /**
     * Prompt ID from the launching intent, used both for the database read and the share button.
     */
    private String id;
    /**
     * Set only by the prompt callback when the prompt exists; the share and like handlers depend
     * on it.
     */
    private UserPrompts userPrompt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_prompt);

        mUserService = UserService.getInstance();
        currentUser = mUserService.getCurrentUser();

        // Async download upon creation
        if (getIntent().getExtras() != null) {
           id = getIntent().getStringExtra("id");
            // A signed-in user is loaded first so mUser is ready when the prompt's like and
            // bookmark state is computed.
            if (currentUser != null) {
                getUserDetails(mUserService);
            } else {
                getPromptDetailsAndSetInCard(id);
            }
        }

        promptTV = (TextView) findViewById(R.id.prompt);
        userNameTV = (TextView) findViewById(R.id.user_name);
        userImageIV = (ImageView) findViewById(R.id.userImage);
        genreTV = (TextView) findViewById(R.id.genre_tv);
        // Genre and write-story views are hidden here, and nothing in this class shows them again.
        genreTV.setVisibility(View.INVISIBLE);
        likeCount =  (TextView) findViewById(R.id.likesCount);
        likeButton = (LikeButton) findViewById(R.id.star_button);
        bookmarkIV = (ImageView) findViewById(R.id.bookmark_imageView);



        shareIV = (ImageView) findViewById(R.id.share);


        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePrompt(id);
            }
        });



        writeStoryTV =   (TextView) findViewById(R.id.write_story);
        writeStoryTV.setVisibility(View.INVISIBLE);

        accentColor = ContextCompat.getColor(this, R.color.colorAccent);
        sideTextColor = ContextCompat.getColor(this, R.color.colorSideText);
        mContext = this;
        // Created after the database requests start; that is fine because their callbacks are
        // delivered on the main thread only after onCreate returns.
        mBookmarkHandler = new BookmarkHandler();
        mUpvoteHandler = new UpvoteHandler();

    }

    // Creates dynamic link to share prompts
    private void sharePrompt(String promptId) {
       // promptId is not used. The link is built from userPrompt, which is null until the prompt
       // snapshot arrives, so a tap before then (or for a missing prompt) shares nothing.
       if (userPrompt != null) ShareHandler.createDynamicLink(userPrompt, mContext);
    }

    private void getUserDetails(UserService mUserService) {

        userID = mUserService.getCurrentUserID();
        Log.i("userID", "onCreate:  userId " + userID);
        // addOnCompleteListener fires on success or failure, so the user record is read whether or
        // not the removal worked.
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Users").child(userID).child("mock").removeValue().addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Null when no record exists under this ID; later steps handle
                                // that case.
                                mUser = dataSnapshot.getValue(User.class);

                                Iterable<DataSnapshot> bookmarks = dataSnapshot.child("bookmarks").getChildren();
                                // Bookmark child key to its value, first in snapshot order, then
                                // rebuilt in descending key order.
                                Map bookmarkList = new LinkedHashMap<>();
                                BiMap<String, String> bookmarkUidDateBiMap = HashBiMap.create();
                                for (DataSnapshot bookmark : bookmarks) {
                                    bookmarkList.put(bookmark.getKey(), bookmark.getValue().toString());
                                    // Reverse map, value to key, used later to find a prompt's
                                    // bookmark key. HashBiMap rejects the same value under two
                                    // different keys with IllegalArgumentException.
                                    bookmarkUidDateBiMap.put(bookmark.getValue().toString(), bookmark.getKey());
                                }
                                // TreeMap sorts keys as strings, and descendingMap reverses that;
                                // for keys "a", "c", "b" the LinkedHashMap ends up ordered c, b,
                                // a.
                                TreeMap treeMapDescending = new TreeMap<>(bookmarkList);
                                bookmarkList.clear();
                                bookmarkList.putAll(treeMapDescending.descendingMap());

                                // With no bookmarks, or no user, the User keeps whatever bookmark
                                // fields it was deserialized with.
                                if (mUser != null && !bookmarkList.isEmpty()) {
                                    mUser.setBookmarks(bookmarkList);
                                    mUser.setBookmarkBiMap(bookmarkUidDateBiMap);
                                    currentUserBookmarks = (String[]) bookmarkList.values().toArray(new String[0]);
                                }
                                // Stored even when null, so the service and application reflect a
                                // missing record.
                                mUserService.setLoggedInUser(mUser);
                                setGlobalUser(mUser);

                                // Called last so the prompt callback sees the freshly loaded
                                // mUser.
                                getPromptDetailsAndSetInCard(id);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // Without the user record the prompt is still shown.
                                getPromptDetailsAndSetInCard(id);
                            }
                        });
                    }
                });
    }

    private void setGlobalUser(User mUser) {
        ((WritingPrompts) this.getApplication()).setUserGotFromFirebase(mUser);
    }

    /**
     * One-time read of the prompt node; a prompt that does not exist leaves the card empty and no
     * like or bookmark listeners installed.
     */
    private void getPromptDetailsAndSetInCard(String id) {
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Prompts").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot promptSnapshot) {

                if (promptSnapshot.exists()) {
                    userPrompt = promptSnapshot.getValue(UserPrompts.class);
                    DataSnapshot likesSnapshot = promptSnapshot.child("likes");
                    Iterable<DataSnapshot> likesIterable = likesSnapshot.getChildren();
                    // With no likes the count keeps its deserialized value; otherwise it is the
                    // number of like children, for example three children give 3.
                    if (likesSnapshot.hasChildren()) {
                        userPrompt.promptLikeCount = likesSnapshot.getChildrenCount();
                        for (DataSnapshot likeSnap : likesIterable) {

                                // Only a loaded user can be marked as liking: each like child's
                                // value is compared with the current user ID.
                                if (mUser != null) {
                                    Log.i("like ", "onDataChange: " + likeSnap.getValue());
                                    if (likeSnap.getValue().equals(mUserService.getCurrentUserID())) {
                                        userPrompt.isLiked = true;
                                    }
                                }

                        }
                    }
                    userPrompt.isBookmarked = mBookmarkHandler.checkAndSetBookmark(userPrompt, mUser);
                    // bookmarkKey is the bookmark child key whose value equals this prompt's ID,
                    // found through the reverse map.
                    if (userPrompt.isBookmarked) userPrompt.bookmarkKey = mUser.getBookmarkBiMap().get(userPrompt.getPromptID());
                    setPromptInUI(userPrompt);
                }
            }

            @Override
            public void onCancelled( DatabaseError databaseError) {

            }
        });
    }


    private void setPromptInUI(UserPrompts userPrompt) {
        promptTV.setText(userPrompt.getUserPrompt());
        userNameTV.setText(userPrompt.getUserName());
        // Glide loads the author image asynchronously, cropped to a circle.
        Glide.with(this).load(userPrompt.getUserImageURL()).apply(RequestOptions.circleCropTransform()).into(userImageIV);
        // The count text is set here and again in setLikeButtonColor, which also applies the liked
        // styling.
        String likes = LikeHandler.getLikeInTextFrom(userPrompt.promptLikeCount);
        likeCount.setText( "" + likes);
        List<UserPrompts> userPrompts = new ArrayList<>();
        userPrompts.add(userPrompt);
        setLikeButtonColor(userPrompt, likeCount, likeButton);
        mBookmarkHandler.setBookmarkButonState(mContext, bookmarkIV, userPrompt);
        mBookmarkHandler.setBookmarkButtonClickListener(mContext, bookmarkIV, userPrompt, mUserService);
        // Installed only once the prompt is loaded, so the handlers always see a non-null
        // userPrompt.
        setLikeButtonListener(likeButton);
    }

    private void setLikeButtonListener(LikeButton likeButton) {
        likeButton.setOnLikeListener(new OnLikeListener() {

            @Override
            public void liked(LikeButton likeButton) {
                // Liking needs both a Firebase user and a loaded User record; otherwise the user
                // is sent to login.
                if (mUserService.getCurrentUser() == null || mUserService.getLoggedInUser() == null) {
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // The accent and side text colors are passed so the handler can restyle the
                    // count after the vote.
                    mUpvoteHandler.handleUserUpvote (mContext, userPrompt, likeCount, likeButton, sideTextColor, accentColor);

                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Unliking checks only the Firebase user, not the loaded record, then calls the
                // same upvote handler as liking.
                if(mUserService.getCurrentUser() == null){
                    Toast.makeText(mContext, "Please signup/login to upvote.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    mUpvoteHandler.handleUserUpvote(mContext, userPrompt, likeCount, likeButton, sideTextColor, accentColor);
                }
            }
        });
    }

    /**
     * Liked prompts get the accent color and bold text. Otherwise the side text color is used, and
     * the null typeface resets the count to the default font with normal weight.
     */
    private void setLikeButtonColor(UserPrompts userPrompt, TextView likeCount, LikeButton likeButton) {

        if(userPrompt.isLiked){
            String likes = LikeHandler.getLikeInTextFrom(userPrompt.promptLikeCount);
            likeCount.setText( "" + likes);
            likeButton.setLiked(true);
            likeCount.setTextColor(accentColor);
            likeCount.setTypeface(likeCount.getTypeface(), Typeface.BOLD);
        }else{
            String likes = LikeHandler.getLikeInTextFrom(userPrompt.promptLikeCount);
            likeCount.setText( "" + likes);
            likeButton.setLiked(false);
            likeCount.setTextColor(sideTextColor);
            likeCount.setTypeface(null, Typeface.NORMAL);

        }
    }


}
