/*
 * Shows a scrolling feed of writing prompts for one genre chosen through intent extras. On
 * creation it deletes the genre's "mock" child under Online_WP/Genres, reads that genre node once,
 * keeps the keys whose value is true, reverses them, and asks PromptsFeedByTime for the first
 * page. PromptsFeedByTime reports back through setUI, which appends a page, sorts it by time value
 * and creates or refreshes the adapter, and through updateUI, which copies bookmark, like and
 * story state onto prompts already shown. Reaching the bottom of the list requests the next page
 * unless the last loaded ID matches the last key, and the isAlreadLoading flag blocks overlapping
 * requests.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.promptsFeed.PromptsFeedByTime;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PromptsByGenreActivity extends AppCompatActivity implements PromptsFeedByTime.PromptsFeedInterface {

    /**
     * Genre key used as the database child name; the "genre" extra replaces it whenever the intent
     * has extras.
     */
    String selectedGenre = "fic";
    User loggedInUser;
    /**
     * One-based position in genres_list used for the title, so the default of 1 picks the first
     * entry.
     */
    private int selectedGenreIndex = 1;
    private RecyclerView promptsRecyclerView;
    /**
     * Master list the adapter is built over; pages are appended to this same object, so
     * notifyDataSetChanged is enough to show them.
     */
    private ArrayList<UserPrompts> userPromptsArrayList = new ArrayList<>();
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private boolean isLoggedIn = false;
    private PromptsFeedAdapter mAdapter = null;
    private Context mContext;
    /**
     * Set only by setUI from the callback; the scroll listener compares it with the final key to
     * detect that every prompt has been loaded.
     */
    private String lastLoadedPromptID = null;
    /**
     * Page size passed to both the first-page and next-page loads.
     */
    private int MIN_PROMPTS_TO_LOAD = 8;
    private PromptsFeedByTime promptsFeedByTime;
    private BookmarkHandler bookmarkHandler;
    /**
     * Passed unchanged to every PromptsFeedAdapter this activity creates.
     */
    private int isPromptsFeedOrGenre = 1;
    private FloatingActionButton addPromptFAB;
    /**
     * Keys of listed prompts for this genre in reversed read order; the feed pages through this
     * list.
     */
    ArrayList<String> userPromptKeys = new ArrayList<>();
    private int finalIndex;
    /**
     * Holds this activity so the anonymous listeners can pass it to PromptsFeedByTime as the
     * callback target.
     */
    private PromptsFeedByTime.PromptsFeedInterface promptsFeedInterface;
    /**
     * True while a next-page request is pending; the scroll listener sets it and setUI replaces it
     * with the value the loader passes back.
     */
    private boolean isAlreadLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompts_by_genre);
        // Entry animation; onPause applies the matching exit pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        Toolbar bdToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(bdToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon can be null, so the white tint is applied only when it exists.
        Drawable upArrow = bdToolbar.getNavigationIcon();
        if (upArrow != null) {
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        if(getIntent().getExtras()!= null){
            selectedGenre = getIntent().getStringExtra("genre");
            selectedGenreIndex = getIntent().getIntExtra("genreIndex",1);
        }
        // Index 3, for example, reads array position 2 and appends " Prompts" to that genre name.
        setTitle(getResources().getStringArray(R.array.genres_list)[selectedGenreIndex-1]+ " Prompts");
        //Setup UI
        promptsRecyclerView = findViewById(R.id.promptsfeed_recycler_view);
        mProgressBar = findViewById(R.id.horizontal_progress_bar);
        addPromptFAB = findViewById(R.id.floatingActionButton);
        // The button starts hidden, appears on upward scrolls and scrolls the list back to the top
        // when tapped.
        addPromptFAB.hide();
        addPromptFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(promptsRecyclerView != null){
                    promptsRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        promptsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        promptsRecyclerView.setLayoutManager(mLayoutManager);
        mContext = this;

        UserService userService = UserService.getInstance();
        loggedInUser = userService.getLoggedInUser();
        // isLoggedIn depends only on getCurrentUser, while setAdapter also requires loggedInUser
        // to be non-null before passing a user to the adapter.
        if(userService.getCurrentUser() != null ){
            isLoggedIn = true;
        }

        promptsFeedByTime = new PromptsFeedByTime();
        bookmarkHandler = new BookmarkHandler();
        promptsFeedInterface = this;

        promptsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy is a downward scroll, which hides the button, and a negative dy
                // shows it; the visibility checks avoid repeating the same call on every scroll
                // event.
                if(dy>0 && addPromptFAB.getVisibility() == View.VISIBLE){
                    addPromptFAB.hide();
                }else if (dy<0 && addPromptFAB.getVisibility() != View.VISIBLE){
                    addPromptFAB.show();
                }

                // Reached the bottom: load the next page unless everything is already shown
                if (!recyclerView.canScrollVertically(1)) {
                    if(!isAlreadLoading){
                        // Equal IDs mean the last key has already been loaded. For example, with
                        // keys [c, b, a], once "a" is reported as last loaded the toast appears
                        // instead of another request.
                        if(!lastLoadedPromptID.equals(userPromptKeys.get(userPromptKeys.size()-1))){
                            // The flag is raised before the request so that scroll events arriving
                            // while it runs do not start a second load.
                            isAlreadLoading = true;
                            showProgessBar();
                            promptsFeedByTime.loadMorePrompts(loggedInUser, userPromptKeys, mContext, MIN_PROMPTS_TO_LOAD, isLoggedIn, bookmarkHandler, promptsFeedInterface);
                        }else{
                            Toast.makeText(mContext,"All caught up!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // At the first item there is nothing to scroll back to, so the button is hidden
                // even after an upward scroll.
                if(mLayoutManager.findFirstVisibleItemPosition() == 0){
                    addPromptFAB.hide();
                }
            }
        });

        // Stays visible until setUI hides it after the first page arrives.
        showProgessBar();
        getUserPromptKeys(selectedGenre);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * The single read is issued inside the removal's completion listener, so it starts only after
     * the delete task has finished.
     */
    private void getUserPromptKeys(String selectedGenre) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference().child("Online_WP").child("Genres").child(selectedGenre);
        DatabaseReference mDatabaseReference = databaseReference;
        // Keeps the local cache of this genre node synced until the read has been registered.
        databaseReference.keepSynced(true);
        firebaseDatabase.getReference().child("Online_WP").child("Genres").child(selectedGenre).child("mock").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                UserService.getInstance();
                selectedGenreIndex = 0;
                final String data = selectedGenreIndex + "";
                mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Only keys whose value is true are collected
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Boolean isListed = (Boolean) ds.getValue();
                            if (isListed) {
                                userPromptKeys.add(ds.getKey());
                            }
                        }

                        // Firebase returns children in key order, so reversing them makes paging
                        // start from the last key.
                        Collections.reverse(userPromptKeys);
                        // Loads from offset 0; the result arrives through setUI.
                        promptsFeedByTime.loadFirstListOfPrompts(loggedInUser, userPromptKeys, mContext, 0, MIN_PROMPTS_TO_LOAD, isLoggedIn, bookmarkHandler, promptsFeedInterface);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                // Sync is switched off right after registering the one-time read, without waiting
                // for the data.
                mDatabaseReference.keepSynced(false);
            }
        });


    }

    /**
     * Checks the bookmark map's values, not its keys, for the prompt ID and only ever sets the
     * flag to true.
     */
    private void checkAndSetBookmark(UserPrompts userPrompt) {
        if (userHasBookmarks(loggedInUser)) {
            if (loggedInUser.getBookmarks().containsValue(userPrompt.getPromptID())) {
                userPrompt.isBookmarked = true;
            }
        }
    }

    /**
     * Adds the page to the master list and re-sorts it, then creates the adapter once, with the
     * user only when logged in and loggedInUser is set, or refreshes the existing adapter.
     */
    private void setAdapter(ArrayList<UserPrompts> userPrompts) {
        userPromptsArrayList.addAll(userPrompts);
        // The whole list is re-sorted, so items from a new page can fall between items that were
        // already shown.
        arrangeByTime(userPromptsArrayList);
        hideProgressBar();
        if (isLoggedIn && loggedInUser != null) {

            if (mAdapter == null) {
                Log.i("start ", " setAdapter: " + userPromptsArrayList.size());
                mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext, loggedInUser, isPromptsFeedOrGenre);
                promptsRecyclerView.setAdapter(mAdapter);
            } else {

                Log.i("start notify", " setAdapter: " + userPromptsArrayList.size());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            hideProgressBar();
            if (mAdapter == null) {
                mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext,null, isPromptsFeedOrGenre);
                promptsRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts in ascending order of getTimeValue; for example, 100 comes before 250.
     */
    private void arrangeByTime(ArrayList<UserPrompts> userPromptsArrayList) {
        Collections.sort(userPromptsArrayList, new Comparator<UserPrompts>() {
            @Override
            public int compare(UserPrompts o1, UserPrompts o2) {
                return Long.valueOf(o1.getTimeValue()).compareTo(Long.valueOf(o2.getTimeValue()));
            }
        });
    }

    private boolean userHasBookmarks(User loggedInUser) {
        return (loggedInUser != null && loggedInUser.getBookmarks() != null);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgessBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button; returning true marks the event
        // as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void setUI(String lastLoadedPromptID, boolean isAlreadyLoading,ArrayList<UserPrompts> userPromptsArrayList, boolean onlyRefresh) {
        isAlreadLoading = isAlreadyLoading;
        this.lastLoadedPromptID = lastLoadedPromptID;
        if(!onlyRefresh) {
            Log.i("start ", " called setAdapter: " + userPromptsArrayList.size());
            setAdapter(userPromptsArrayList);
        }
        hideProgressBar();
    }

    @Override
    public void updateUI(String lastLoadedPromptID, boolean isAlreadyLoading,ArrayList<UserPrompts> userPromptsArrayList, boolean onlyRefresh) {
        for (UserPrompts prompts : userPromptsArrayList) {
            int mainArrayIndex = this.userPromptsArrayList.indexOf(prompts);
            int newArrayIndex = userPromptsArrayList.indexOf(prompts);
            this.userPromptsArrayList.get(mainArrayIndex).isBookmarked = userPromptsArrayList.get(newArrayIndex).isBookmarked;
            this.userPromptsArrayList.get(mainArrayIndex).isLiked = userPromptsArrayList.get(newArrayIndex).isLiked;
            this.userPromptsArrayList.get(mainArrayIndex).setStories(userPromptsArrayList.get(newArrayIndex).getStories());
        }

        mAdapter.notifyDataSetChanged();
    }

}
