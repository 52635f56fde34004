/*
 * Shows a paged, pull-to-refresh feed of prompts from Firebase Realtime Database in a
 * RecyclerView, with a horizontal genre tab strip above it. onCreateView wires the views and a
 * PromptsLoader, which hands each batch back through setUpLayout. For a signed-in user, their
 * record is read first so the first page can carry their bookmarks; for a guest, the first page is
 * requested at once. Paging turns on the static cursor lastPostLoadedTimestamp: each request saves
 * its value, and setUpLayout compares against it to decide whether to fetch again, stop, or show
 * the data through setLayout. Reaching the bottom of the list or swiping to refresh sends another
 * request, and the static isPromptsLoading flag turns a second request at the bottom into a toast.
 */
package com.pellenex.writingprompts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements PromptsLoader.OnResultListener so the loader can deliver each batch to setUpLayout.
 * The public static fields below are shared by every instance and can be read or changed from
 * other classes.
 */
public class PromptsFeedFrag extends Fragment implements PromptsLoader.OnResultListener {

    /**
     * Prompts received so far, in display order; its last element supplies the next paging cursor
     * in setUpLayout.
     */
    private final ArrayList<UserPrompts> userPromptsArrayList = new ArrayList<>();
    /**
     * True from the moment a request is sent until setLayout runs or a batch leaves the cursor
     * unchanged; while it is set, reaching the bottom only shows a toast.
     */
    public static boolean isPromptsLoading;
    /**
     * Value of lastPostLoadedTimestamp when the current request was sent; setUpLayout compares
     * against it to tell whether the batch advanced the cursor.
     */
    private long cursorBeforeLoad;
    private boolean isLoggedIn = false;

    private ProgressDialog mPD;
    private OnRefreshFeedListener mListener;
    RecyclerView genreRecyclerView;
    private RecyclerView promptsfeed_recyclerView;
    private FirebaseDatabase firebaseDatabase;
    private Query query;
    private Context mContext;
    SwipeRefreshLayout swipeRefreshLayout;
    public static boolean refresh;
    private UserService mUserService;
    public FloatingActionButton addPromptFAB;
    /**
     * Paging cursor: the time value of the last prompt shown. It is reset to 0 when the view is
     * built and on swipe refresh, so the next request starts from the beginning.
     */
    public static long lastPostLoadedTimestamp;
    /**
     * Set only in "likes" mode, from the first prompt of a batch before the batch is reversed, and
     * cleared when the view is built.
     */
    public static String lastPostLoadedID="";
    public static int lastPromptLoadedLikeCount;

    private String sortOptions;
    private PromptsLoader promptsLoader;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private PromptsFeedAdapter mAdapter;

    /**
     * While true, a batch that moves the cursor is stored and another batch is requested at once
     * instead of being shown; onResume and swipe refresh set it again.
     */
    public static boolean isFirstPromptLoadPending = true;
    private LinkedHashMap<String, String> mapOfFollowing;
    /**
     * The list handed to PromptsFeedAdapter. The adapter keeps this same object, so appending here
     * and calling notifyDataSetChanged updates the screen. In this class it always receives the
     * same prompts as userPromptsArrayList.
     */
    private final ArrayList<UserPrompts> userPromptsWithAdsArrayList = new ArrayList<>();
    /**
     * The signed-in user's record, filled asynchronously by setAndGetCurrentUserDetails and passed
     * to the loader and the adapter; it stays null for guests or when no record exists.
     */
    private User userFromFirebase;


    public PromptsFeedFrag() {

        // Required empty public constructor

    }

    
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PromptsFeedFrag.
     */
    public static PromptsFeedFrag newInstance() {
        PromptsFeedFrag fragment = new PromptsFeedFrag();

        // Arguments start empty, so onCreate finds no "sortOptions" key unless the caller adds one
        // to this bundle before the fragment is created.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sortOptions = getArguments().getString("sortOptions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_promptsfeed, container, false);
        // This blocking dialog stays up until setUpLayout reaches its display branch and calls
        // hideProgressDialog.
        mPD = new ProgressDialog(getActivity());
        mPD.setMessage("Generating ideas, creating prompts!");

        mPD.show();
        promptsfeed_recyclerView = (RecyclerView) view.findViewById(R.id.promptsfeed_recycler_view);
        genreRecyclerView = (RecyclerView) view.findViewById(R.id.genre_recyclerview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.horizontal_progress_bar);

        promptsfeed_recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());

        promptsfeed_recyclerView.setLayoutManager(mLayoutManager);
        // mContext must be set before setGenreTabsAndAdapter, which reads resources through it.
        mContext = getActivity();

        setGenreTabsAndAdapter();
        // The loader must exist before any request is sent, and it reports each batch back to this
        // fragment's setUpLayout.
        promptsLoader = new PromptsLoader();
        promptsLoader.setListener(this);

        lastPostLoadedTimestamp = 0;


        firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mUserService = UserService.getInstance();
        mAuth.getCurrentUser();

        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(PromptsFeedFrag.this.getString(R.string.prompts_node_firebase));
        // Signed-in users get the first page only after their record arrives (see
        // setAndGetCurrentUserDetails), so it is not requested here for them.
        if (mUserService.getCurrentUser() != null) {
            setAndGetCurrentUserDetails();
        }

        addPromptFAB = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        // The button starts hidden. The scroll listener shows it on upward scrolls, and a tap
        // scrolls the feed back to the top.
        addPromptFAB.hide();


        addPromptFAB.setOnClickListener(v -> {
            if (promptsfeed_recyclerView != null)
                promptsfeed_recyclerView.smoothScrollToPosition(0);
        });


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts paging from the beginning: the cursor goes back to 0 and
                // batch collection is switched on again.
                lastPostLoadedTimestamp = 0;
                isFirstPromptLoadPending = true;
                // addOnCompleteListener runs on success and on failure, so the reload starts
                // whether or not removing the "mock" child succeeded.
                firebaseDatabase.getReference().child("Online_WP").child("Prompts").child("mock").removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                loadFirstListOfPrompts(firebaseDatabase);
                            }
                        });
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        if (mUserService.getCurrentUser() != null) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }

        // Guests request their first page here. This call must come after swipeRefreshLayout is
        // found, because loadFirstListOfPrompts checks isRefreshing on it.
        if (!isLoggedIn) loadFirstListOfPrompts(null);
        promptsfeed_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means a downward scroll. For example, dy = 12 hides the button, dy
                // = -12 shows it, and dy = 0 leaves it as it is.
                if (dy > 0) {
                    // Scrolling down
                    if (addPromptFAB.getVisibility() == View.VISIBLE)
                        addPromptFAB.hide();
                } else if (dy < 0) {
                    // Scrolling up

                    if (addPromptFAB.getVisibility() != View.VISIBLE)
                        addPromptFAB.show();
                }

                // canScrollVertically(1) is false once the list cannot move further down, either
                // because the last item is fully shown or because the content is shorter than the
                // view. The next page is then requested, unless a request is already in flight.
                if (!recyclerView.canScrollVertically(1)) {
                    if (isPromptsLoading) {
                        Toast.makeText(mContext, "Loading more prompts...", Toast.LENGTH_SHORT).show();

                    } else {
                        loadFirstListOfPrompts(firebaseDatabase);
                    }
                }


                // At the top of the feed the button is hidden again and the genre strip is made
                // visible.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    addPromptFAB.hide();
                    genreRecyclerView.setVisibility(View.VISIBLE);
                }
            }


        });
        // Cleared on each view creation so that "likes" paging starts without a previous ID.
        lastPostLoadedID = "";
        return view;
    }


    /**
     * Reads the signed-in user's record once, attaches their prompts and bookmarks to it,
     * registers it with UserService, and only then requests the first page of prompts.
     */
    private void setAndGetCurrentUserDetails() {
        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(PromptsFeedFrag.this.getString(R.string.users_node_firebase))
                .child(mUserService.getCurrentUserID());
        mDatabaseReference.keepSynced(true);
        // The read is chained after removing the user's "mock" child; the completion listener
        // fires on failure too, so the read happens either way.
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Users").child(mUserService.getCurrentUserID())
                .child("mock").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        userFromFirebase = dataSnapshot.getValue(User.class);
                        String currentUserKey = dataSnapshot.getKey();
                        User mUser = userFromFirebase;
                        DataSnapshot userPrompts = dataSnapshot.child("userPrompts");

                        Iterable<DataSnapshot> promptsListSnapShot = userPrompts.getChildren();

                        // Maps each child key under userPrompts to the string form of its value,
                        // keeping database order.
                        Map<String, String> userPromptsMap = new LinkedHashMap<>();
                        for (DataSnapshot snapShot : promptsListSnapShot) {
                            userPromptsMap.put(snapShot.getKey(), snapShot.getValue().toString());
                        }
                        if (userFromFirebase != null) {
                            // PromptsLoader looks bookmark keys up by prompt ID in this map.
                            BiMap<String, String> bookmarkBiMap = HashBiMap.create();
                            // Entries go in as prompt ID (the child's value) to bookmark key.
                            // Bookmark keys are unique child keys, so no value repeats; a prompt
                            // ID stored under two bookmark keys keeps only the later one.
                            for (DataSnapshot bookmark : dataSnapshot.child("bookmarks").getChildren()) {
                                bookmarkBiMap.put(bookmark.getValue().toString(), bookmark.getKey());
                            }
                            userFromFirebase.setBookmarkBiMap(bookmarkBiMap);
                            userFromFirebase.setUserPrompts(userPromptsMap);
                            mUserService.setLoggedInUser(userFromFirebase);
                        }
                        // The first page waits for the user, so that it shows their bookmarks and follows.
                        loadFirstListOfPrompts(null);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // When the read fails, the first page is not requested from here.
                        Toast.makeText(getContext(), "Some Error Occurred. Please restart the app", Toast.LENGTH_SHORT).show();
                        hideProgressBar();
                    }
                });
                // This runs as soon as the single-value listener is registered, without waiting
                // for its callback.
                mDatabaseReference.keepSynced(false);
            }
        });

    }


    /**
     * Builds the horizontal genre strip from the display names in genres_list, passed as two
     * separate lists, together with the names in db_genres_list.
     */
    private void setGenreTabsAndAdapter() {
        ArrayList<String> genresListForGenreRecyclerView = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.genres_list)));
        ArrayList<String> genresListForFAB = new ArrayList<>();
        String[] stringArrayFAB = getActivity().getResources().getStringArray(R.array.genres_list);
        Collections.addAll(genresListForFAB, stringArrayFAB);
        ArrayList<String> genresListForDB = new ArrayList<>();
        String[] stringArray = getActivity().getResources().getStringArray(R.array.db_genres_list);
        Collections.addAll(genresListForDB, stringArray);
        GenreTabsAdapter genreTabsAdapter = new GenreTabsAdapter(genresListForGenreRecyclerView, mContext, genresListForFAB, genresListForDB);
        RecyclerView.LayoutManager genreLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        genreRecyclerView.setLayoutManager(genreLayoutManager);
        genreRecyclerView.setAdapter(genreTabsAdapter);
    }

    /**
     * Sends one page request. It marks loading as started, saves the cursor for setUpLayout's
     * comparison, and falls back to the default database instance when given null. The loader
     * builds the query from sortOptions and delivers the results to setUpLayout.
     */
    private void loadFirstListOfPrompts(FirebaseDatabase firebaseDatabase) {
        Log.i("my toast "," promptsloadedID "+lastPostLoadedID);

        isPromptsLoading = true;
        cursorBeforeLoad = lastPostLoadedTimestamp;

        if (firebaseDatabase == null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
        }

        UserService mUserService = UserService.getInstance();
        query = promptsLoader.getQuery(firebaseDatabase, sortOptions);
        // During a pull-to-refresh the local cache for this query is kept synced; setUpLayout
        // turns syncing off when the refresh finishes.
        if (swipeRefreshLayout.isRefreshing()) {
            query.keepSynced(true);
        }
        promptsLoader.getAndSetPromptsFromFirebase(userFromFirebase, firebaseDatabase, mUserService, isLoggedIn, query, swipeRefreshLayout, mContext);

    }

    /*

            this displays the prompts. Sets the adapter if needed.

     */
    private void setLayout() {
        //adds user prompts to adapter
        //updates currently loaded prompts
        if (mAdapter == null || promptsfeed_recyclerView.getAdapter() == null) {
            // Creates an adapter when none exists or when the view has been detached from it (a
            // swipe refresh sets the view's adapter to null); otherwise it only reports that the
            // shared list has changed.
            Log.i("mfollow ", " isloggedIn: " + isLoggedIn + " user " + userFromFirebase);

            if (isLoggedIn) {
                Log.i("mfollow ", " user " + userFromFirebase);
                // userFromFirebase is null here only when the user has no record.
                mAdapter = new PromptsFeedAdapter(userPromptsWithAdsArrayList, mContext, userFromFirebase, 0);
            } else {
                mAdapter = new PromptsFeedAdapter(userPromptsWithAdsArrayList, mContext, null, 0);
            }

            promptsfeed_recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Clearing the flag here lets the scroll listener request the next page.
        isPromptsLoading = false;
    }


    /**
     * Returns true only when the snapshot deserializes to UserPrompts with both prompt text and
     * time present; for example, a record missing its time gives false.
     */
    private boolean isPromptHasValue(@NonNull DataSnapshot dataSnapshot) {

        boolean isPromptValidOrNot = false;


        if (dataSnapshot.getValue(UserPrompts.class) != null) {

            if (dataSnapshot.getValue(UserPrompts.class).getUserPrompt() != null && dataSnapshot.getValue(UserPrompts.class).getTime() != null) {
                isPromptValidOrNot = true;
            }

        }

        return isPromptValidOrNot;
    }

    public void onButtonPressed(Uri uri) {

    }


    private void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgessBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled submission, shows the error
        // toast.
        if (resultCode == Activity.RESULT_OK)
        {
            if (mListener != null) {
                mListener.onRefreshFeed();//if the prompt is posted load everything from scratch
            }
        } else {
            Toast.makeText(getContext(), "Some error occurred while submitting prompt. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideProgressDialog() {
        // Returns early once the fragment is detached, so the dialog is not touched without an
        // activity.
        if (getActivity() == null) {
            return;
        }

        if (mPD.isShowing() && mPD != null && getActivity() != null) {
            mPD.dismiss();
        }
    }


    /**
     * True only for a non-null user whose bookmarks value is non-null, whatever that value holds.
     */
    private boolean userHasBookmarks(User mUser) {
        boolean hasBookmarksOrNot = false;
        if (mUser != null) {
            if (mUser.getBookmarks() != null) {
                hasBookmarksOrNot = true;
            }
        }
        return hasBookmarksOrNot;

    }


    /*
        while the first load is pending this collects the prompts and loads the next batch,

        otherwise it fills both prompt lists (replacing them on swipe refresh)

        and then updates the actual layout (separate method)

     */

    @Override
    public void setUpLayout(FirebaseDatabase firebaseDatabase, ArrayList<UserPrompts> arrayListPrompts) {

        // In "likes" mode, the batch's first prompt supplies the reference ID and like count, and
        // then the batch is reversed. For example, a batch [A, B, C] records A and becomes [C, B,
        // A].
        if (sortOptions.equals("likes") && !arrayListPrompts.isEmpty()) {
            lastPostLoadedID = arrayListPrompts.get(0).getPromptID();
            Log.i("my toast in likes ","last post loaded ID "+lastPostLoadedID);
            lastPromptLoadedLikeCount = arrayListPrompts.get(0).getLikesCount();
            Collections.reverse(arrayListPrompts);
        }

        // The loader moves the cursor with every batch that holds prompts. Where it stands still,
        // the prompts have run out, and nothing more is requested.
        boolean isCursorMoved = lastPostLoadedTimestamp != cursorBeforeLoad;
        // Example: cursorBeforeLoad is 0 and the cursor now reads 1500. The batch is stored and
        // another request, saving 1500, is sent; a later batch that leaves 1500 unchanged falls
        // through to the display branch.
        if (isFirstPromptLoadPending && isCursorMoved) {

            userPromptsArrayList.addAll(arrayListPrompts);
            userPromptsWithAdsArrayList.addAll(arrayListPrompts);

            loadFirstListOfPrompts(firebaseDatabase);


        } else {
            // Display branch, reached when collection is not pending or when a batch left the
            // cursor unchanged.
            hideProgressDialog();
            //if user is swiping for refresh load everything from start
            if (swipeRefreshLayout.isRefreshing()) {
                // A refresh replaces both lists with this batch and detaches the adapter, so
                // setLayout builds a new one over the new contents.
                userPromptsArrayList.clear();//clear existing prompts
                userPromptsArrayList.addAll(arrayListPrompts);
                userPromptsWithAdsArrayList.clear();
                userPromptsWithAdsArrayList.addAll(arrayListPrompts);

                if (promptsfeed_recyclerView.getAdapter() != null) {
                    promptsfeed_recyclerView.setAdapter(null);
                }

                swipeRefreshLayout.setRefreshing(false);
                // query is the one set by the latest loadFirstListOfPrompts, which turned syncing
                // on for this refresh.
                query.keepSynced(false);
            } else {
                userPromptsArrayList.addAll(arrayListPrompts);
                userPromptsWithAdsArrayList.addAll(arrayListPrompts);

            }


            // The next cursor is the time value of the last stored prompt: if that is 2000, the
            // next request saves 2000. With nothing stored, an unmoved cursor ends loading without
            // showing anything, while a moved one asks for another batch.
            if (!userPromptsArrayList.isEmpty()) {
                lastPostLoadedTimestamp = userPromptsArrayList.get(userPromptsArrayList.size() - 1).getTimeValue();
                setLayout();
            } else if (!isCursorMoved) {
                isPromptsLoading = false;
            } else {
                if (firebaseDatabase != null) {
                    loadFirstListOfPrompts(firebaseDatabase);
                } else {

                    Toast.makeText(mContext, "Some error occcured.", Toast.LENGTH_SHORT).show();

                }
            }

        }

    }

    private void updateLayoutWithAds() {
        // new Handler() binds to the calling thread's looper; after 1000 ms it redraws the whole
        // list, so mAdapter must be set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        }, 1000); // 1 seconds in mills
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so this switches batch collection back on for every instance
        // whenever this fragment resumes.
        isFirstPromptLoadPending = true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements OnRefreshFeedListener; otherwise
        // onActivityResult skips the refresh.
        if (context instanceof OnRefreshFeedListener) {
            mListener = (OnRefreshFeedListener) context;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner when leaving the screen. The refresh branch in setUpLayout runs only
        // while it is spinning, so a batch arriving later is appended instead and its query stays
        // synced.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detaching keeps onActivityResult from calling into a
        // detached activity.
        mListener = null;
        if (mPD.isShowing()) {
            if (mPD != null) mPD.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (refresh) {
            }
        }
    }

    /**
     * Implemented by the host activity to reload the whole feed after a prompt is posted.
     */
    public interface OnRefreshFeedListener {

        void onRefreshFeed();
    }
}
