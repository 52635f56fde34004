/*
 * Shows the signed-in user's follow feed. It reads the prompt IDs stored under the user's
 * FollowFeed node, hands them to a PromptsFeedByTime loader with this fragment as the callback,
 * and lists the returned prompts in a RecyclerView sorted by time. Each loaded batch comes in
 * through setUI and is appended by setAdapter, while updateUI copies bookmark, like and story
 * values onto prompts already shown. The scroll listener asks for the next page once the list
 * cannot scroll further down, and the isAlreadLoading flag keeps it to one request at a time. The
 * ID list, the shown prompt list and the adapter are shared by all these steps and are reset for
 * each new view.
 */
package com.pellenex.writingprompts.follow;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.BookmarkHandler;
import com.pellenex.writingprompts.PromptsFeedAdapter;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.promptsFeed.PromptsFeedByTime;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FollowFragment extends Fragment implements PromptsFeedByTime.PromptsFeedInterface {
    private ArrayList<String> userPromptKeys;
    /**
     * Maps each prompt ID read in setUpUI to a one-entry map holding that prompt's stored "time"
     * value; here it is only read back by printIDs for logging.
     */
    HashMap<String, HashMap<String, Object>> promptIDWithTime = new HashMap<>();
    private boolean isLoggedIn = false;
    private DatabaseReference folllowPromptsRef;
    private PromptsFeedByTime.PromptsFeedInterface promptsFeedInterface;
    private PromptsFeedByTime promptsFeedByTime;
    private FloatingActionButton addPromptFAB;
    private User loggedInUser;
    private BookmarkHandler bookmarkHandler;
    /**
     * Set to true before a page request and then overwritten with the value passed to setUI, so
     * the scroll listener does not start a second request while one is pending.
     */
    private boolean isAlreadLoading = false;
    private RecyclerView promptsRecyclerView;
    private Context mContext;
    private CardView noPromptCard;
    /**
     * Prompt IDs in the order the query returned them. The same list object goes to the loader for
     * the first page and for every later page, and its last entry marks the end of the feed.
     */
    private ArrayList<String> listOfPromptID = new ArrayList<>();
    private ProgressBar mProgressBar;
    /**
     * Page size passed to the loader for the first load and for each later load.
     */
    private int MIN_PROMPTS_TO_LOAD = 8;
    private ArrayList<UserPrompts> userPromptsArrayList = new ArrayList<>();
    private PromptsFeedAdapter mAdapter = null;
    /**
     * Set only by setUI; the scroll listener compares it with the last ID in listOfPromptID to
     * tell whether any prompts remain.
     */
    private String lastLoadedPromptID;

    /**
     * Passed unchanged to every PromptsFeedAdapter this fragment builds.
     */
    private int isPromptsFeedOrGenre = 1;
    private LinearLayoutManager mLayoutManager;

    public FollowFragment() {
    }

    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_follow, container, false);

        promptsRecyclerView = (RecyclerView) rootView.findViewById(R.id.promptsfeed_recycler_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.horizontal_progress_bar);
        noPromptCard = (CardView) rootView.findViewById(R.id.no_prompt_cardView);

        addPromptFAB = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton);
        // The button starts hidden and only appears after an upward scroll; tapping it scrolls the
        // list back to the top.
        addPromptFAB.hide();
        addPromptFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (promptsRecyclerView != null)
                    promptsRecyclerView.smoothScrollToPosition(0);
            }
        });
        promptsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        promptsRecyclerView.setLayoutManager(mLayoutManager);

        this.mContext = getActivity();
        UserService userService = UserService.getInstance();
        loggedInUser = userService.getLoggedInUser();
        // isLoggedIn comes from getCurrentUser, while loggedInUser is a separate value; setAdapter
        // gives the adapter a user only when both are present.
        if (userService.getCurrentUser() != null) {
            isLoggedIn = true;
        }

        promptsFeedByTime = new PromptsFeedByTime();
        bookmarkHandler = new BookmarkHandler();
        // The loader is handed this fragment, so its results come back through setUI and updateUI
        // on this instance.
        promptsFeedInterface = this;

        promptsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //hides and shows the add fab while scrolling recyclerview
                {
                    if (dy > 0 && addPromptFAB.getVisibility() == View.VISIBLE) {
                        addPromptFAB.hide();
                    } else if (dy < 0 && addPromptFAB.getVisibility() != View.VISIBLE) {
                        addPromptFAB.show();
                    }
                }
                // canScrollVertically(1) is false once the bottom is reached. For example, with 20
                // IDs where lastLoadedPromptID equals the 20th, a toast appears instead of a new
                // request.
                if (!recyclerView.canScrollVertically(1) && !isAlreadLoading) {
                    if (!lastLoadedPromptID.equals(listOfPromptID.get(listOfPromptID.size() - 1))) {
                       Log.i("start ", "lastpromptloaded");
                        isAlreadLoading = true;
                        showProgessBar();
                        promptsFeedByTime.loadMorePrompts(loggedInUser, listOfPromptID,
                                mContext, MIN_PROMPTS_TO_LOAD, isLoggedIn, bookmarkHandler, promptsFeedInterface);
                    } else Toast.makeText(mContext, "All caught up!", Toast.LENGTH_SHORT).show();
                }

                // At the first item the button is hidden again even after an upward scroll, since
                // there is nothing above to return to.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    addPromptFAB.hide();
                }

            }//onScrolled

        });
        showProgessBar();
        // A view made again for this same fragment is filled from an empty list by a new adapter.
        listOfPromptID.clear();
        userPromptsArrayList.clear();
        mAdapter = null;
        // setUpUI reads the feed asynchronously; the progress bar shown above stays visible until
        // a batch arrives or the feed turns out to be empty.
        setUpUI();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads FollowFeed/<current user ID>/feedPrompts once, ordered ascending by each child's
     * "time/time" value, so IDs are collected oldest first. It then asks the loader for the first
     * page.
     */
    private void setUpUI() {
        Log.i("start ", "setupUi");
        UserService userService = UserService.getInstance();
        folllowPromptsRef = userService.getDatabaseReferenceOfChildUnderOnlineRoot("FollowFeed")
                .child(userService.getCurrentUserID())
                .child("feedPrompts");

        folllowPromptsRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node shows the empty card, but the loader below is still called, with
                // an empty ID list.
                if (!dataSnapshot.exists()) {
                    noPromptCard.setVisibility(View.VISIBLE);
                    hideProgressBar();
                }
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Iterable<DataSnapshot> children = postSnapshot.getChildren();
                    Log.i("Children count ", " : "+postSnapshot.getChildrenCount());
                    // A child with no fields of its own also shows the empty card. Only children
                    // with fields add a prompt ID, and their promptID value must exist because it
                    // is converted with toString.
                    if(postSnapshot.getChildrenCount() == 0){
                        noPromptCard.setVisibility(View.VISIBLE);
                        hideProgressBar();
                    }else {
                        Log.i("list 0", "printIDs: " + postSnapshot.child("promptID").getValue().toString());
                        HashMap<String, Object> tempHashMap = new HashMap<>();

                        tempHashMap.put("time", postSnapshot.child("time").getValue());
                        listOfPromptID.add(postSnapshot.child("promptID").getValue().toString());
                        promptIDWithTime.put(postSnapshot.child("promptID").getValue().toString(), tempHashMap);
                    }
                }
                // Runs after the loop, so the loader sees the complete ID list; 0 is the start
                // index of the first page.
                promptsFeedByTime.loadFirstListOfPrompts(loggedInUser, listOfPromptID, mContext,
                        0, MIN_PROMPTS_TO_LOAD, isLoggedIn, bookmarkHandler, promptsFeedInterface);
                printIDs(listOfPromptID);
            }//ondatachange

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * New prompts are appended and the whole list is sorted again. The adapter is built once per
     * view on this same list object, so later calls only need notifyDataSetChanged.
     */
    private void setAdapter(ArrayList<UserPrompts> tempArrayList) {
        // The new batch is appended and then the whole list is sorted again, so new prompts may
        // land between ones already shown rather than only at the end.
        userPromptsArrayList.addAll(tempArrayList);
        arrangeByTime(userPromptsArrayList);
        hideProgressBar();

        // The adapter gets loggedInUser only when both login checks pass; otherwise it is built
        // with a null user.
        if (isLoggedIn && loggedInUser != null) {
            if (mAdapter == null) {
                Log.i("start ", " setAdapter: " + userPromptsArrayList.size());
                mAdapter = new PromptsFeedAdapter(userPromptsArrayList,
                        mContext, loggedInUser, isPromptsFeedOrGenre);
                promptsRecyclerView.setAdapter(mAdapter);
            } else {
                Log.i("start notify", " setAdapter: " + userPromptsArrayList.size());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            hideProgressBar();
            if (mAdapter == null) {

                mAdapter = new PromptsFeedAdapter(userPromptsArrayList,
                        mContext, null, isPromptsFeedOrGenre);
                promptsRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void printIDs(ArrayList<String> listOfPromptID) {
        Log.i("list ", "printIDs: "+listOfPromptID);
        for (String value : listOfPromptID) {
        }
        for (String key : promptIDWithTime.keySet()) {
            Log.i("list 1", "printIDs map: " + promptIDWithTime.get(key));
        }
    }

    private void arrangeByTime(ArrayList<UserPrompts> userPromptsArrayList) {
        // Sorts ascending by getTimeValue, matching the query order. For example, times 300, 100
        // and 200 end up as 100, 200, 300.
        Collections.sort(userPromptsArrayList, new Comparator<UserPrompts>() {
                    @Override
                    public int compare(UserPrompts userPrompts1, UserPrompts userPrompts2) {
                        //arranged low to hi
                        return Long.valueOf(userPrompts1.getTimeValue()).compareTo(Long.valueOf(userPrompts2.getTimeValue()));
                    }
                }
        );
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgessBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUI(String lastLoadedPromptID, boolean isAlreadLoading, ArrayList<UserPrompts> userPromptsArrayList,
                      boolean autoreloadData) {
        // The loader's loading flag and last ID are always stored. When autoreloadData is true the
        // batch is not appended, and only these fields and the progress bar change.
        this.isAlreadLoading = isAlreadLoading;
        this.lastLoadedPromptID = lastLoadedPromptID;

        if (!autoreloadData) {
            Log.i("start ", " called setAdapter: " + userPromptsArrayList.size());
            setAdapter(userPromptsArrayList);
        }
        hideProgressBar();
    }

    @Override
    public void updateUI(String lastLoadedPromptID, boolean isAlreadLoading, ArrayList<UserPrompts> temp,
                         boolean autoReload) {
        // For each refreshed prompt, indexOf finds the matching shown prompt through UserPrompts
        // equality, and only its bookmark, like and story values are copied. List order and size
        // stay the same, and one notifyDataSetChanged follows the loop.
        for (UserPrompts tempUserprompts : temp) {
            int positionInUserPromptsArrayList = userPromptsArrayList.indexOf(tempUserprompts);
            int positionInTempArrayList = temp.indexOf(tempUserprompts);

            Log.i("sizes ", " userprompts " + userPromptsArrayList.size() + " temp " + temp.size());
            userPromptsArrayList.get(positionInUserPromptsArrayList).isBookmarked =
                    temp.get(positionInTempArrayList).isBookmarked;
            userPromptsArrayList.get(positionInUserPromptsArrayList).isLiked =
                    temp.get(positionInTempArrayList).isLiked;
            userPromptsArrayList.get(positionInUserPromptsArrayList).setStories(
                    temp.get(positionInTempArrayList).getStories());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onButtonPressed(Uri uri) {
    }

}
