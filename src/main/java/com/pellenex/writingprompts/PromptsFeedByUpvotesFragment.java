/*
 * Shows a feed of writing prompts from Firebase Realtime Database, ordered by like count with the
 * highest first, under a horizontal strip of genre tabs. On view creation it first reads the
 * signed-in user's bookmarks and followed users, if there is a signed-in user, and then asks for
 * the top 15 prompts. Each prompt snapshot becomes a UserPrompts marked as liked, bookmarked or
 * followed for that user, and the list goes to a new PromptsFeedAdapter. Paging keeps a cursor
 * made of the lowest shown prompt's like count and key: reaching the end of the list calls
 * loadMorePrompts, which appends the next 25 at or below that cursor. Swipe-to-refresh clears the
 * cursor and reloads from the top, and a host implementing OnRefreshFeedListener is notified after
 * an activity result of RESULT_OK.
 */
package com.pellenex.writingprompts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellenex.writingprompts.story.StoryHandler;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PromptsFeedByUpvotesFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it and outside code can set it;
     * setUserVisibleHint reads it when the fragment becomes visible.
     */
    public static boolean refresh = false;

    SwipeRefreshLayout swipeRefreshLayout;

    private ProgressDialog mPD;

    private RecyclerView promptsfeed_recyclerView;

    private RecyclerView genreRecyclerView;

    private TextView mfeedFinishText;

    private FirebaseAuth mAuth;

    public FloatingActionButton addPromptFAB;

    /**
     * Keys are the IDs of users the signed-in user follows and values are the stored child values;
     * userIsFollowingThisUser checks only the keys. LinkedHashMap keeps the snapshot's child
     * order.
     */
    private LinkedHashMap<String,String> mapOfFollowing;

    private ProgressBar mProgressBar;

    /**
     * Paging cursor: the key of the lowest-ranked prompt now in the list. Null means no page has
     * been taken yet, which makes loadFirstListOfPrompts use its top-of-feed query and makes
     * loadMorePrompts do nothing.
     */
    private String lastPromptLoadedID;

    /**
     * Like count of the same prompt as lastPromptLoadedID. The two values together form the endAt
     * bound for the next page, so they must always be updated together.
     */
    private int lastlikeCount;

    private String userImageURL = null;

    private String userName = null;

    private LinearLayoutManager mLayoutManager;
    /**
     * List behind the feed adapter; each first-page load replaces it, and loadMorePrompts appends
     * to it.
     */
    private ArrayList<UserPrompts> userPromptsArrayList=new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Stays true until a page yields at least one non-pending prompt; while it is true,
     * getAndSetPromptsFromFirebase retries or gives up instead of building an adapter.
     */
    private boolean isFirstPromptLoadPending=true;

    private PromptsFeedAdapter mAdapter;

    /**
     * Set while a loadMorePrompts query is in flight, so repeated scroll events at the bottom of
     * the list do not start duplicate queries.
     */
    private boolean isMorePromptsLoadPending=false;

    private int MINIMUM_FIRST_LOAD_PROMPT_COUNT=5;

    /**
     * Counts the non-pending prompts added by both load paths; reset to zero on creation and on
     * swipe-to-refresh.
     */
    private int currentFirstLoadedPromptCount;

    /**
     * Set only when a current user exists at view creation; it decides whether bookmark and follow
     * flags are computed and whether mUser is given to the adapter.
     */
    private boolean isLoggedIn=false;

    /**
     * Display names of the genres, read from the genres_list resource in resource order.
     */
    private ArrayList<String> UIGenresArrayList;

    /**
     * Database names of the genres from db_genres_list; both lists are passed together to
     * GenreTabsAdapter.
     */
    private ArrayList<String> DBGenresArrayList;

    private Context mContext;

    /**
     * Signed-in user's record, filled in by the single read of the Users node before the first
     * prompts are loaded; it stays null when signed out or when that read fails.
     */
    private User mUser;

    /**
     * Passed unchanged as the last argument of every PromptsFeedAdapter this fragment builds; it
     * is 0 throughout this file.
     */
    private int isPromptsFeedOrGenre=0;

    public PromptsFeedByUpvotesFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty arguments bundle; no values are put in it.
     */
    public static PromptsFeedByUpvotesFragment newInstance() {
        PromptsFeedByUpvotesFragment fragment = new PromptsFeedByUpvotesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promptsfeed, container, false);

        // Blocking dialog shown before any data is requested; it is closed either once the first
        // query has been sent or when the app reports no connection.
        mPD=new ProgressDialog(getActivity());
        mPD.setMessage("Generating ideas, creating prompts!");
        mPD.show();

        promptsfeed_recyclerView=(RecyclerView) view.findViewById(R.id.promptsfeed_recycler_view);

        genreRecyclerView=(RecyclerView) view.findViewById(R.id.genre_recyclerview);

        mProgressBar=(ProgressBar) view.findViewById(R.id.horizontal_progress_bar);

        ImageView userImageView=(ImageView) view.findViewById(R.id.userImage);

        TextView userNameView=(TextView) view.findViewById(R.id.userName);


        promptsfeed_recyclerView.setHasFixedSize(true);
        mLayoutManager=new LinearLayoutManager(getContext());
        promptsfeed_recyclerView.setLayoutManager(mLayoutManager);

        // mContext has to be set before setGenreTabsAndAdapter runs, because that method reads
        // resources through it and passes it to the adapter.
        mContext=getContext();

        setGenreTabsAndAdapter();
        

        mAuth = FirebaseAuth.getInstance();
        final UserService userService=UserService.getInstance();
        mAuth.getCurrentUser();
        userService.getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.prompts_node_firebase));

        addPromptFAB=(FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        // Starts hidden because the list opens at the top; the scroll listener shows it only while
        // the user scrolls back up.
        addPromptFAB.hide();

        addPromptFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FAB takes the user back to the first prompt instead of opening a form.
                if (promptsfeed_recyclerView!=null){
                    promptsfeed_recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(mContext, "Refreshed!", Toast.LENGTH_SHORT).show();

                // Clearing the cursor and setting the pending flag makes the next load take the
                // top-of-feed branch and rebuild the adapter from scratch.
                lastPromptLoadedID = null;
                isFirstPromptLoadPending = true;
                currentFirstLoadedPromptCount = 0;
                final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

                // Deletes the mock child under Online_WP/Prompts and reloads only inside the
                // completion callback, so the reload never starts before the delete has finished.
                // The reload runs whether the delete succeeds or fails.
                firebaseDatabase.getReference().child("Online_WP").child("Prompts").child("mock").removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                loadFirstListOfPrompts(firebaseDatabase);

                            }
                        });

            }
        });

        //end of swipeRecyclerview
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        currentFirstLoadedPromptCount=0;


        // A signed-in user's record is read first, so the bookmark and follow flags on the first
        // page can be computed; signed-out users go straight to the prompts.
        if (userService.getCurrentUser() != null) {
            isLoggedIn=true;
            DatabaseReference usersReference = userService.getDatabaseReferenceOfChildUnderOnlineRoot("Users");

            usersReference.child(userService.getCurrentUserID()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    mUser = dataSnapshot.getValue(User.class);
                    Iterable<DataSnapshot> bookmarkIterator= dataSnapshot.child("bookmarks").getChildren();
                    Map<String, String> bookmarkMap=new HashMap<>();

                    BiMap<String,String> bookmarkBiMap= HashBiMap.create();
                    for (DataSnapshot data : bookmarkIterator) {
                        // Each bookmark child has a bookmark key as its key and a prompt ID as its
                        // value. bookmarkMap is keyed by bookmark key, and the BiMap is inverted
                        // so a prompt ID leads back to its bookmark key. Snapshot keys are
                        // distinct, so the BiMap's values never collide; a prompt saved under two
                        // keys keeps the later key.
                        bookmarkMap.put(data.getKey(), data.getValue().toString());
                        bookmarkBiMap.put(data.getValue().toString(),data.getKey());
                    }
                    // The maps are set only when they are non-empty, so a user with no bookmarks
                    // keeps whatever the deserialized User already held.
                    if (!bookmarkMap.isEmpty()) {
                        mUser.setBookmarks(bookmarkMap);

                    }
                    if (!bookmarkBiMap.isEmpty()) {
                        mUser.setBookmarkBiMap(bookmarkBiMap);

                    }
                    //iterate over the children of following and get the hashmap to add into following
                    Iterator<DataSnapshot> followingIterator = dataSnapshot.child("following").getChildren().iterator();
                    mapOfFollowing = new LinkedHashMap<>();

                    while (followingIterator.hasNext()) {
                        DataSnapshot childDataSnapshot = followingIterator.next();

                        mapOfFollowing.put(childDataSnapshot.getKey(), childDataSnapshot.getValue().toString());
                    }

                    // Set whenever the user has a record, even when empty, so following lookups
                    // never see a map left from an earlier load.
                    if (mUser != null) mUser.setFollowing(mapOfFollowing);
                    //get the first set of prompts
                    loadFirstListOfPrompts(null);
                    // When the app reports no connection the dialog is closed here as well; the
                    // isShowing check skips the dismiss if loadFirstListOfPrompts has already
                    // closed it.
                    if (!((WritingPrompts) mContext.getApplicationContext()).isHasInternet()){
                        if (mPD.isShowing()){
                            mPD.dismiss();
                        }
                    }
                }

                // A failed user read still loads the feed, just without bookmark or follow flags,
                // because mUser stays null.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    //get the first set of prompts
                    loadFirstListOfPrompts(null);
                    if (!((WritingPrompts) mContext.getApplicationContext()).isHasInternet()){
                        if (mPD.isShowing()){
                            mPD.dismiss();
                        }
                    }
                }
            });
        } else {
            loadFirstListOfPrompts(null);

            if (!((WritingPrompts) mContext.getApplicationContext()).isHasInternet()){
                if (mPD.isShowing()){
                    mPD.dismiss();
                }
            }
        }

        promptsfeed_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive while the content moves toward the end of the list.
                if (dy > 0) {
                    // Scrolling towards the end of the list: hide the FAB and shrink the genre tabs
                    if (addPromptFAB.getVisibility()==View.VISIBLE){
                        addPromptFAB.hide();
                    }

                    ViewGroup.LayoutParams params = genreRecyclerView.getLayoutParams();

                    // The strip shrinks by 10 px per scroll event and stops above 20 px: from 30
                    // the next value would be 20, which fails the height > 20 test, so the height
                    // stays at 30.
                    int height=(genreRecyclerView.getHeight()-10);

                    if (height>20){
                        params.height=height;
                        genreRecyclerView.setLayoutParams(params);
                    }


                } else if (dy < 0) {
                    // Scrolling towards the top: show the FAB and grow the genre tabs
                    if (addPromptFAB.getVisibility()!=View.VISIBLE){
                        addPromptFAB.show();
                    }


                    ViewGroup.LayoutParams params = genreRecyclerView.getLayoutParams();

                    // The strip grows by 10 px per event and stays below 150 px: from 140 the next
                    // value would be 150, which fails the test, so the highest height it reaches
                    // is 149.
                    int height=(genreRecyclerView.getHeight()+10);

                    if (height<150){
                        params.height=height;
                        genreRecyclerView.setLayoutParams(params);
                    }


                }

                // canScrollVertically(1) is false once the list cannot move further down, so every
                // scroll event at the bottom calls loadMorePrompts, which relies on its own
                // pending flag to ignore repeats.
                if (!recyclerView.canScrollVertically(1)){
                    loadMorePrompts();
                }

                // Checked after the dy branch, so the FAB is hidden again even after an upward
                // scroll has shown it, once the first row is visible.
                if (mLayoutManager.findFirstVisibleItemPosition()==0){
                    addPromptFAB.hide();
                }
            }
        });


        return view;
    }

    /**
     * Reads the genre names from resources and fills the horizontal genre strip. It uses
     * getActivity() and mContext, so it must run after the fragment is attached and after mContext
     * is set.
     */
    private void setGenreTabsAndAdapter() {

        UIGenresArrayList=new ArrayList<>();
        String[] uiGenres= getActivity().getResources().getStringArray(R.array.genres_list);

        Collections.addAll(UIGenresArrayList, uiGenres);

        String[] dbGenres= getActivity().getResources().getStringArray(R.array.db_genres_list);

        DBGenresArrayList=new ArrayList<>();

        Collections.addAll(DBGenresArrayList,dbGenres);
        // A third list built from genres_list again, passed as the adapter's first argument
        // alongside the two lists above.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(R.array.genres_list)));


        GenreTabsAdapter mGenreTabsAdapter=new GenreTabsAdapter(list,mContext,UIGenresArrayList,DBGenresArrayList);

        genreRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        genreRecyclerView.setAdapter(mGenreTabsAdapter);

    }

    /**
     * Requests one page of 15 prompts and hands the result to getAndSetPromptsFromFirebase. A null
     * argument means the default FirebaseDatabase instance is used. With no cursor it takes the
     * top 15 by likesCount; with a cursor it takes up to 15 at or below lastlikeCount.
     */
    private void loadFirstListOfPrompts(FirebaseDatabase firebaseDatabase) {
        FirebaseDatabase finalFirebaseDatabase;
        if (firebaseDatabase !=null){
            finalFirebaseDatabase=firebaseDatabase;
        }else{
            finalFirebaseDatabase = FirebaseDatabase.getInstance();
        }

        final DatabaseReference databaseReference = finalFirebaseDatabase.getReference().child("Online_WP").child("Prompts");
        // Only a swipe refresh turns on keepSynced for the Prompts node; nothing in this file
        // turns it off again.
        if (swipeRefreshLayout.isRefreshing()){
            databaseReference.keepSynced(true);
        }
        finalFirebaseDatabase.getReference().child("Online_WP").child("Prompts").child("mock");

        final UserService mUserService = UserService.getInstance();

        // A null cursor means a fresh start: at creation, after a refresh, or after a first load
        // that gave up.
        if (lastPromptLoadedID==null) {

            Log.i("is",""+"loadFirstListOfPrompts: "+isFirstPromptLoadPending);

            showProgessBar();

            // limitToLast(15) returns the 15 highest likesCount values in ascending order. For
            // counts 2, 5 and 9 the snapshot lists 2, 5, 9, and the handler later reverses them so
            // that 9 shows first.
            Query query=databaseReference.orderByChild("likesCount").limitToLast(15);

            getAndSetPromptsFromFirebase(finalFirebaseDatabase, query,mUserService);

            // The dialog closes as soon as the query has been sent; waiting for the results is
            // shown by the horizontal progress bar instead.
            if(mPD.isShowing()){
                if(mPD!=null) {
                    mPD.dismiss();
                }
            }
        }else {

            Log.i("ist",""+"loadFirstListOfPrompts: two "+isFirstPromptLoadPending);
            // Retry branch: endAt(lastlikeCount) keeps likesCount at or below the stored count,
            // and limitToFirst(15) takes the lowest 15 of those, in ascending order.
            Query query=databaseReference.orderByChild("likesCount").endAt(lastlikeCount).limitToFirst(15);
            getAndSetPromptsFromFirebase(finalFirebaseDatabase, query,mUserService);
        }


    }

    /**
     * Turns one page of prompt snapshots into UserPrompts and builds a fresh adapter for them, or
     * retries or stops when no prompt is shown. It shares the cursor fields, the flags and mUser
     * with loadMorePrompts and is the only place in this file where mAdapter is created.
     */
    private void getAndSetPromptsFromFirebase(final FirebaseDatabase finalFirebaseDatabase, Query query, final UserService mUserService) {
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A fresh list: the one the shown adapter holds is left as it is until a new
                // adapter replaces it.
                userPromptsArrayList = new ArrayList<>();
                // Saved so the retry check below can tell whether this page moved the cursor at
                // all.
                String cursorBeforePage = lastPromptLoadedID;

                ArrayList<UserPrompts> tempUserPromptsArrayList=new ArrayList<UserPrompts>();

                Iterator<DataSnapshot> prompts= dataSnapshot.getChildren().iterator();

                while (prompts.hasNext()) {

                    DataSnapshot prompt = prompts.next();

                    UserPrompts mPrompt = prompt.getValue(UserPrompts.class);

                    // Pending prompts are never shown, but their ID still advances the cursor in
                    // the else branch, which lets a retry move past them.
                    if (!mPrompt.getisPending()) {
                        //pass it to the object
                        Log.i("prompt ", "first load Prompt " + mPrompt.getPromptID());

                        Log.i("prompt ", "first load Prompt " + mPrompt.getUserPrompt());

                        Log.i("size", "first" + userPromptsArrayList.size());

                        DataSnapshot likes = prompt.child("likes");
                        Iterable<DataSnapshot> lkItr= likes.getChildren();



                        // promptLikeCount is overwritten only when like entries exist; otherwise
                        // it keeps the value read from the record.
                        if (likes.hasChildren()) {

                            mPrompt.promptLikeCount = likes.getChildrenCount();

                        }

                        //check if the current user can like/has already liked the post
                        for (DataSnapshot like : lkItr) {

                            // Each like child's value is compared with the current user's ID; on a
                            // match, the key of that like entry is stored on the prompt together
                            // with the liked flag.
                            if (mUserService != null && mUserService.getCurrentUser() != null) {

                                if (like.getValue().equals(mUserService.getCurrentUserID())) {
                                    mPrompt.isLiked = true;
                                    mPrompt.keyToUserIDUnderLike = like.getKey();
                                }
                            }
                        }

                        // Bookmarks are matched by prompt ID against the map values, and the
                        // bookmark key comes from the inverted BiMap. Follow status is matched by
                        // the prompt author's user ID.
                        if (isLoggedIn){
                            if (userHasBookmarks(mUser)){
                                if (mUser.getBookmarks().containsValue(mPrompt.getPromptID())){
                                    mPrompt.isBookmarked=true;
                                    mPrompt.bookmarkKey = mUser.getBookmarkBiMap().get(mPrompt.getPromptID());
                                }
                            }
                            if (userIsFollowingThisUser(mUser,mPrompt.getUserID())) {
                                mPrompt.isFollowed = true;
                            }

                        }

                        mPrompt.setStories(StoryHandler.getStoryIDs(prompt));

                        currentFirstLoadedPromptCount++;

                        // The lookups above use the promptID stored inside the record; from here
                        // on the snapshot key replaces it, and the key is what becomes the cursor.
                        mPrompt.setPromptID(prompt.getKey());

                        tempUserPromptsArrayList.add(mPrompt);

                        isFirstPromptLoadPending = false;
                        lastPromptLoadedID = mPrompt.getPromptID();
                    }else{
                        lastPromptLoadedID = mPrompt.getPromptID();
                    }

                }

                // The flag is cleared only when a non-pending prompt is added. A page of
                // pending-only prompts therefore retries. lastPromptLoadedID was advanced in the
                // loop, so the retry takes the endAt branch with lastlikeCount from the last
                // successful page, which is 0 on the very first run. A page that leaves
                // lastPromptLoadedID where it was (no prompts, or the same pending ones again)
                // ends the load with nothing to show, and no cursor for loadMorePrompts.
                if(isFirstPromptLoadPending) {

                    if (lastPromptLoadedID != null && !lastPromptLoadedID.equals(cursorBeforePage)) {
                        loadFirstListOfPrompts(finalFirebaseDatabase);
                    } else {
                        lastPromptLoadedID = null;
                        hideProgressBar();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } else {
                    // Reversing turns the query's ascending order into highest-first, so the last
                    // element is the lowest-ranked prompt and becomes the cursor. For counts 2, 5,
                    // 9 the list becomes 9, 5, 2 and the cursor becomes the prompt with 2.
                    Collections.reverse(tempUserPromptsArrayList);
                    userPromptsArrayList=tempUserPromptsArrayList;
                    lastlikeCount=userPromptsArrayList.get(userPromptsArrayList.size()-1).getLikesCount();
                    lastPromptLoadedID=userPromptsArrayList.get(userPromptsArrayList.size()-1).getPromptID();
                    Log.i("size","onDataChange: "+lastlikeCount);

                    // Both branches build a new adapter over the new list; when an old one is
                    // attached, it is detached first so the RecyclerView drops its views before
                    // the new adapter is set.
                    if (promptsfeed_recyclerView.getAdapter() == null) {

                        hideProgressBar();

                        //set the adapter
                        if (isLoggedIn) {
                            // mUser is passed only for a signed-in session; it may still be null
                            // if the user read failed.
                            mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext, mUser,isPromptsFeedOrGenre);
                        } else {
                            mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext, null,isPromptsFeedOrGenre);
                        }

                        promptsfeed_recyclerView.setAdapter(mAdapter);

                    } else {

                        promptsfeed_recyclerView.setAdapter(null);
                        hideProgressBar();

                        if (isLoggedIn) {
                            mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext, mUser,isPromptsFeedOrGenre);
                        } else {
                            mAdapter = new PromptsFeedAdapter(userPromptsArrayList, mContext, null,isPromptsFeedOrGenre);
                        }
                        promptsfeed_recyclerView.setAdapter(mAdapter);
                    }

                    int load1 = currentFirstLoadedPromptCount;

                    int load2 = MINIMUM_FIRST_LOAD_PROMPT_COUNT;


                    // The refresh spinner is stopped only once a page has actually been shown.
                    if(swipeRefreshLayout.isRefreshing()) {
                        Toast.makeText(mContext, "Refreshed!", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }


                }

            }

            // On a failed query the progress bar is hidden and the error is shown; the cursor and
            // the flags keep their current values.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hideProgressBar();
                Toast.makeText(mContext, "Some error occurred. Please try again! "+databaseError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when the user, its following map and a key equal to the given ID are all present;
     * any missing piece gives false.
     */
    private boolean userIsFollowingThisUser(User user,String user_id_to_check){

        if (user!=null && user.getFollowing()!=null){
            if (user.getFollowing().containsKey(user_id_to_check)){
                return true;
            }
        }
        return false;
    }

    /**
     * True whenever a bookmarks map exists, even an empty one; the caller still checks the map for
     * the prompt ID.
     */
    private boolean userHasBookmarks(User user){
        if (user!=null && user.getBookmarks()!=null){
            return true;
        }
        return false;
    }


    /**
     * Appends the next 25 prompts below the cursor. It does nothing until a first page has set
     * lastPromptLoadedID, nor while an earlier call's query is still pending.
     */
    private void loadMorePrompts() {
        //Calls when overscroll
       Log.i("called","loadMorePrompts: "+lastPromptLoadedID);

        // The Prompts node comes from UserService's online root using the prompts_node_firebase
        // string resource, the same node used for the first page.
        final UserService mUserService = UserService.getInstance();
        final DatabaseReference databaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.prompts_node_firebase));

        final boolean[] isNewPromptAdded = {true};
        final int size = userPromptsArrayList.size();

        final ArrayList<UserPrompts> tempUserPromptsArrayList=new ArrayList();

        if (lastPromptLoadedID !=null && !isMorePromptsLoadPending) {

            isMorePromptsLoadPending = true;
            showProgessBar();

            // endAt with a key is inclusive and ties on likesCount are ordered by key, so the page
            // ends with the cursor prompt itself. For a cursor of count 2 and key k, the query
            // returns up to 25 prompts ranked at or below (2, k), ascending, with k last.
            Query query= databaseReference.orderByChild("likesCount").endAt(lastlikeCount,lastPromptLoadedID).limitToLast(25);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for(DataSnapshot prompt: dataSnapshot.getChildren()) {

                        Log.i("loadmore","onDataChange: "+lastPromptLoadedID);


                        // Drops the record whose stored prompt ID equals the cursor, since the
                        // inclusive endAt returns it again, and skips children that do not
                        // deserialize.
                        if ((lastPromptLoadedID != null) && (prompt.getValue(UserPrompts.class) != null)) {
                            if (!lastPromptLoadedID.equals(prompt.getValue(UserPrompts.class).getPromptID())) {

                                UserPrompts mPrompt = prompt.getValue(UserPrompts.class);
                                if (mPrompt != null && !mPrompt.getisPending()) {

                                    //pass it to the object
                                    Log.i("prompt ", "first load Prompt " + mPrompt.getPromptID());

                                    Log.i("prompt ", "first load Prompt " + mPrompt.getUserPrompt());

                                    DataSnapshot likes = prompt.child("likes");
                                    Iterable<DataSnapshot> lkItr = likes.getChildren();

                                    if (likes.hasChildren()) {
                                        mPrompt.promptLikeCount = likes.getChildrenCount();
                                    }

                                    //check if the current user can like/has already liked the post
                                    for (DataSnapshot like : lkItr) {

                                        if (mUserService != null && mUserService.getCurrentUser() != null) {

                                            if (like.getValue().equals(mUserService.getCurrentUserID())) {
                                                mPrompt.isLiked = true;
                                                mPrompt.keyToUserIDUnderLike = like.getKey();
                                            }
                                        }
                                    }

                                    if (isLoggedIn) {
                                        if (userHasBookmarks(mUser)) {
                                            if (mUser.getBookmarks().containsValue(mPrompt.getPromptID())) {
                                                mPrompt.isBookmarked = true;
                                                mPrompt.bookmarkKey = mUser.getBookmarkBiMap().get(mPrompt.getPromptID());
                                            }
                                        }
                                        if (userIsFollowingThisUser(mUser, mPrompt.getUserID())) {
                                            mPrompt.isFollowed = true;
                                        }

                                    }
                                    // Unlike the first-page path, no story IDs are attached here.
                                    mPrompt.setPromptID(prompt.getKey());
                                    tempUserPromptsArrayList.add(mPrompt);

                                    currentFirstLoadedPromptCount++;

                                }
                            }
                        }


                    }



                    // Reversed to highest-first before appending, so the list stays in descending
                    // order across pages.
                    Collections.reverse(tempUserPromptsArrayList);
                    userPromptsArrayList.addAll(tempUserPromptsArrayList);
                    // If the page held only the cursor prompt, nothing is appended and the cursor
                    // stays the same, so later calls repeat the same query.
                    lastPromptLoadedID=userPromptsArrayList.get(userPromptsArrayList.size()-1).getPromptID();
                    lastlikeCount=userPromptsArrayList.get(userPromptsArrayList.size()-1).getLikesCount();
                    Log.i("prompt", "further notify: "+lastlikeCount);

                    // Notifies the adapter built in getAndSetPromptsFromFirebase that its data
                    // changed.
                    mAdapter.notifyDataSetChanged();

                    Log.i("loaded", "more before: " + currentFirstLoadedPromptCount);


                    hideProgressBar();
                    // Cleared last, after the cursor has been moved, so the next call starts from
                    // the new cursor.
                    isMorePromptsLoadPending = false;
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Clearing the flag lets the next scroll to the bottom try the same page
                    // again.
                    isMorePromptsLoadPending = false;
                    Toast.makeText(mContext, "Some error occurred. Please try again! "+databaseError, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private void hideProgressBar(){
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgessBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void onButtonPressed(Uri uri) {

    }

    private OnRefreshFeedListener mListener;

    /**
     * RESULT_OK forwards to the host's onRefreshFeed if a host registered in onAttach; any other
     * result code, cancellation included, shows the submission error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if (mListener != null) {
                mListener.onRefreshFeed();
            }
        } else {
            Toast.makeText(getContext(), "Some error occured while submitting prompt. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the first-load flag on each resume; it does not start a load by itself.
        isFirstPromptLoadPending = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is used as the refresh listener only when it implements OnRefreshFeedListener;
        // otherwise mListener stays null and onActivityResult skips it.
        if (context instanceof OnRefreshFeedListener){
            mListener= (OnRefreshFeedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach keeps the fragment from calling back into an
        // activity it no longer belongs to.
        mListener=null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if (refresh) {
            }
        }
    }

    /**
     * Implemented by a host activity that wants to be told when the feed
     * should be refreshed.
     */
    public interface OnRefreshFeedListener {

        /**
         * Called from onActivityResult when the returned result code is RESULT_OK.
         */
        void onRefreshFeed();
    }
}
