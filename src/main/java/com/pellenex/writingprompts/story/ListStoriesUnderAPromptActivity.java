package com.pellenex.writingprompts.story;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WritingPrompts;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Shows the stories written under one prompt. The prompt comes either from the intent or is loaded
 * by its promptID.
 */
public class ListStoriesUnderAPromptActivity extends AppCompatActivity {
  private RecyclerView mRecyclerView;
  private ListStoriesUnderAPromptAdapter mAdapter;
  private String prompt;
  private String promptID;
  private String userName;
  private String userImageURL;
  private UserPrompts promptObj;
  private ListStoriesUnderAPromptActivity mContext;
  private String[] storyIDArray;
  private ArrayList<UserStories> userStoryArrayList;
  private boolean isNoStoriesHere = false;
  private String userID;
  private User mGlobalUser;
  private ArrayList<String> likedStoryList;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_stories_under_aprompt);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

    // Without extras, every field here stays null, including promptObj and promptID, so nothing
    // is loaded.
    if (getIntent().getExtras() != null) {
      Intent mIntent = getIntent();
      prompt = mIntent.getStringExtra("prompt");
      promptID = mIntent.getStringExtra("promptID");
      userID = mIntent.getStringExtra("userID");
      userName = mIntent.getStringExtra("userName");
      userImageURL = mIntent.getStringExtra("userImageURL");
      promptObj = mIntent.getParcelableExtra("promptObj");
      storyIDArray = mIntent.getStringArrayExtra("storyIDArray");
    }

    mRecyclerView = (RecyclerView) findViewById(R.id.promptsfeed_recycler_view);
    mRecyclerView.setHasFixedSize(true);//this makes sure that the layout doent change when insertion and deletion of items happens

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
    mRecyclerView.setLayoutManager(mLayoutManager);

    /*this will have to handle 2 scenarios -
    1. The promptObj was not passed in the intent, so it is loaded from Firebase by its promptID
    2. The promptObj was passed in the intent*/
    mContext = this;
    if (promptObj == null && promptID == null) {
      // Nothing names a prompt, so it is reported like a prompt that cannot be found.
      Toast.makeText(this, "Some error occured.", Toast.LENGTH_SHORT).show();
    } else if (promptObj == null) {
      //We need to get the Prompt from Firebase
      getPromptFromFirebase(promptID);
    } else {
      checkAndLoadStories();
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    //TODO - It might be a good idea to do a local copy of the user and refer to this instead of global user
    //Because it is possible that somewhere in the code someone is overwriting this global value
    mGlobalUser = getGlobalUser();
    // likedStoryList is only filled when the liked map has entries. Otherwise it stays null.
    if (mGlobalUser != null && mGlobalUser.getLikedStoryMap() != null && !mGlobalUser.getLikedStoryMap().isEmpty()) {
      likedStoryList = new ArrayList<>(mGlobalUser.getLikedStoryMap().values());
    }

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // Tints the up arrow white. The null check covers a toolbar that has no navigation icon.
    Drawable upArrow = toolbar.getNavigationIcon();
    if (upArrow != null) {
      upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

  }

  private void checkAndLoadStories() {
    //If the storyIDArray is null or the storyIDArray length is 0, we show a card
    //saying that there are no stories here yet
    //And then, if there are stories, those StoryIDs are looped, and we make firebase calls, to get the story objects
    //and then we send an array list of UserStories type to the adapter and handle that accordingly
    if (storyIDArray == null || storyIDArray.length == 0) {
      userStoryArrayList = new ArrayList<>();
      userStoryArrayList.add(getNoStoryCard());

      isNoStoriesHere = true;
      mAdapter = new ListStoriesUnderAPromptAdapter(mContext, promptObj, userStoryArrayList, isNoStoriesHere);
      mRecyclerView.setAdapter(mAdapter);

    } else {
      getAndSetStoriesInRecylerview(storyIDArray);

    }
  }

  private void getPromptFromFirebase(String promptID) {

    final UserService mUserService = UserService.getInstance();
    DatabaseReference promptDb = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts")
            .child(promptID);

    // This reads the prompt once. Later changes to it are not delivered.
    promptDb.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {

        promptObj = dataSnapshot.getValue(UserPrompts.class);
        if (promptObj != null) {
          //check if the user liked the prompt for showing different views depending on whether liked
          // or not
          setLikesForThisPrompt(promptObj, dataSnapshot, mUserService);

          //populate the promptObj with the StoryIDs
          promptObj.setStories(StoryHandler.getStoryIDs(dataSnapshot));
          if (promptObj.getStories() != null) {
            // The story IDs are the values of the stories map. The keys are not used.
            storyIDArray = promptObj.getStories().values().toArray(new String[0]);
          } else {
            storyIDArray = null;
          }
          checkAndLoadStories();
        } else {
          // This is shown when no prompt exists at that ID or it cannot be converted to
          // UserPrompts.
          Toast.makeText(ListStoriesUnderAPromptActivity.this, "Some error occured.", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {

      }
    });
  }

  private void setLikesForThisPrompt(UserPrompts promptObj, DataSnapshot dataSnapshot, UserService mUserService) {
    DataSnapshot likesSnapshot = dataSnapshot.child("likes");

    Iterable<DataSnapshot> likeID = likesSnapshot.getChildren();

    // promptLikeCount is only assigned when likes exist. Otherwise it keeps whatever value
    // promptObj already had.
    if (likesSnapshot.hasChildren()) {
      promptObj.promptLikeCount = likesSnapshot.getChildrenCount();
    }

    for (DataSnapshot sn : likeID) {
      //If the current user has liked this prompt
      if (
              mUserService != null
                      && mUserService.getCurrentUser() != null
                      && sn.getValue().equals(mUserService.getCurrentUserID())
      ) {
        promptObj.isLiked = true;
        // This records the key of the child whose value equals the current user's ID.
        promptObj.keyToUserIDUnderLike = sn.getKey();//the keyID
      }
    }
  }

  /**
   * This method returns a placeholder story, shown when the prompt has no stories
   */
  private UserStories getNoStoryCard() {
    // Only the snippet and user name are set on the placeholder story.
    UserStories userStories = new UserStories();
    userStories.setStSnip("No stories here, yet. Maybe write one?");
    userStories.setUserName("Writing Prompts");

    return userStories;
  }

  /**
   * This method loops through the storyIDArray, loads all the stories, and sets them in the adapter
   */
  private void getAndSetStoriesInRecylerview(String[] storyIDArray) {
    final UserService mUserService = UserService.getInstance();
    DatabaseReference storyRef = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories");
    userStoryArrayList = new ArrayList<>();

    // A one-element array lets the anonymous listeners change the count while the variable itself
    // stays final.
    final int[] counter = {0};
    // One read is made per ID. Responses can arrive in any order, so the list follows arrival
    // order, not array order.
    for (String storyID : storyIDArray) {
      storyRef
              .child(storyID)
              .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  UserStories userStories = dataSnapshot.getValue(UserStories.class);

                  // A missing story is skipped but still counted. For example, with 3 IDs and one
                  // missing, 2 stories are shown after the third response.
                  if (userStories != null) {
                    DataSnapshot likesSnapshot = dataSnapshot.child("likes");
                    Iterable<DataSnapshot> likeID = likesSnapshot.getChildren();

                    for (DataSnapshot sn : likeID) {
                      //If the current user has liked this story
                      if (
                              mUserService != null
                                      && mUserService.getCurrentUser() != null
                                      && sn.getValue().equals(mUserService.getCurrentUserID())
                      ) {
                        userStories.isLiked = true;
                      }
                    }

                    // storyLikeCount is copied from getLikesCount after the liked check.
                    userStories.storyLikeCount = userStories.getLikesCount();

                    userStoryArrayList.add(userStories);
                  }

                  countResponse();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                  // A failed read is counted like a missing story, so the others are still shown.
                  countResponse();
                }

                private void countResponse() {
                  //Once the last response has arrived, show the loaded stories
                  if (counter[0] == storyIDArray.length - 1) {
                    mAdapter = new ListStoriesUnderAPromptAdapter(mContext, promptObj, userStoryArrayList, isNoStoriesHere);
                    mRecyclerView.setAdapter(mAdapter);
                  }
                  counter[0]++;
                }
              });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // These are the reverse of the animations used when the activity opened.
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }


  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar's up button behaves like the back button.
    onBackPressed();
    return true;
  }

  private void setGlobalUser(User user) {
    ((WritingPrompts) getApplication()).setUserGotFromFirebase(user);
  }

  private User getGlobalUser() {
    return ((WritingPrompts) getApplication()).getUserGotFromFirebase();
  }
}
