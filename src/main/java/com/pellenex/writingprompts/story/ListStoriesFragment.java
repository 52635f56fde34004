package com.pellenex.writingprompts.story;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WritingPrompts;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * A {@link Fragment} that shows a feed of stories, loaded page by page through {@link StoryLoader}.
 */
public class ListStoriesFragment extends Fragment implements StoryLoader.OnResultReceiveListener {


  private ListStoriesAdapter mAdapter;
  private RecyclerView storyRecyclerView;
  private Context mContext;
  private ArrayList<UserStories> userStoryArrayList = new ArrayList<>();
  private FloatingActionButton srcToTopFAB;
  /**
   * These cursors are static, so every instance of this fragment shares them. Resetting or
   * advancing them in one instance also moves them for the others.
   */
  public static String lastStoryLoadedID = "";
  public static int lastStoryLikeCount = 0;
  private Query query;
  public static long lastStoryLoadedTimestamp = 0;
  private SwipeRefreshLayout swipeRefreshLayout;
  private DatabaseReference storyRef;
  private StoryLoader storyLoader;
  public int MIN_STORIES_TO_LOAD = 3;
  UserService mUserService = UserService.getInstance();
  /**
   * The static loading flags are likewise shared by every instance of this fragment.
   */
  public static boolean isStoryLoading = false;
  private User mGlobalUser;
  private LinkedHashMap<String, UserPrompts> promptWithStoryIDs = new LinkedHashMap<>();
  private ArrayList<String> likedStoryList;
  public static boolean isStoriesAlreadyLoading;
  public String sortOptions = "recent";
  private ProgressBar mProgressBar;


  private OnResultReceiveListener mListener;

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;

  public ListStoriesFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment ListStoriesFragment.
   */
  public static ListStoriesFragment newInstance() {
    ListStoriesFragment fragment = new ListStoriesFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      //Default is "recent", it can be either "recent" or "likes"
      sortOptions = getArguments().getString("sortOptions", sortOptions);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_list_stories, container, false);
    storyRecyclerView = view.findViewById(R.id.storyfeed_recyclerview);
    mProgressBar = view.findViewById(R.id.horizontal_progress_bar);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);

    //initiate the storyLoader class in which all the data fetching and data parsing will happen
    storyLoader = new StoryLoader();
    storyLoader.setListener(this);

    storyRecyclerView.setHasFixedSize(true);//this makes sure that the layout doent change when insertion and deletion of items happens
    mContext = getContext();

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);

    storyRecyclerView.setLayoutManager(mLayoutManager);

    //the FAB to move to the top of recyclerview
    srcToTopFAB = view.findViewById(R.id.scroll_to_top_fab);
    srcToTopFAB.hide();
    srcToTopFAB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //on clicking this, we scroll to the top of the recyclerView
        if (storyRecyclerView != null) {
          storyRecyclerView.smoothScrollToPosition(0);
        }
      }
    });

    setRecyclerViewScrollListener(storyRecyclerView, mLayoutManager);

    //Setting up the SwipeRefreshLayout
    swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh reads again from the start, so the time and ID cursors go back to their
        // first-page values before the query is built.
        lastStoryLoadedTimestamp = 0L;
        lastStoryLoadedID = "";

        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Stories").child("mock");
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Stories");
        // The query is built before the "mock" node is removed, but it is only run from the
        // completion callback, so the first page is read after the removal finishes.
        query = storyLoader.createFirebaseQuery(lastStoryLoadedTimestamp, lastStoryLikeCount,
                databaseReference, sortOptions, lastStoryLoadedID);
        // This stays on only for the duration of the refresh. updateUI and stopRefreshing turn it
        // back off.
        query.keepSynced(true);

        //Reload the stories once the "mock" node has been removed
        db.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            // The result comes back through updateUI. Because the swipe layout is still refreshing
            // at that point, the list is replaced rather than appended to.
            storyLoader.getAndSetStoriesInRecylerview(query, mUserService, mContext, swipeRefreshLayout, promptWithStoryIDs);
          }
        });
      }
    });

    //TODO - It might be a good idea to do a local copy of the user and refer to this instead of global user
    //Because it is possible that somewhere in the code someone is overwriting this global value
    mGlobalUser = getGlobalUser();
    if (mGlobalUser != null && mGlobalUser.getLikedStoryMap() != null && !mGlobalUser.getLikedStoryMap().isEmpty()) {
      likedStoryList = new ArrayList<>(mGlobalUser.getLikedStoryMap().values());
    }

    //Every time this view is created, loading starts again from the top, into a new adapter
    lastStoryLoadedTimestamp = 0;
    lastStoryLoadedID = "";
    userStoryArrayList.clear();
    mAdapter = null;
    // Scroll-triggered pages reuse this reference, so it must be set before the scroll listener
    // can fire a load.
    storyRef = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories");

    query = storyLoader.createFirebaseQuery(lastStoryLoadedTimestamp, lastStoryLikeCount,
            storyRef, sortOptions, lastStoryLoadedID);

    // The first page arrives through updateUI and goes down the append branch, because no refresh
    // is in progress.
    storyLoader.getAndSetStoriesInRecylerview(query, mUserService, mContext, swipeRefreshLayout, promptWithStoryIDs);

    return view;
  }

  /**
   * Builds a query on the stories ordered by time. With lastStoryLoadedTimestamp = 0 the query
   * starts from the beginning, otherwise it continues from that timestamp.
   *
   * @param lastStoryLoadedTimestamp
   * @param storyRef
   * @return
   */
  private Query createFirebaseQuery(long lastStoryLoadedTimestamp, DatabaseReference storyRef) {
    Query query;

    //getting the first 3 stories
    if (lastStoryLoadedTimestamp == 0) {
      query = storyRef
              .orderByChild("time/time").limitToFirst(3);
    } else {
      query = storyRef.orderByChild("time/time").startAt(lastStoryLoadedTimestamp).limitToFirst(10);
    }

    return query;
  }

  private void setRecyclerViewScrollListener(RecyclerView recyclerView, LinearLayoutManager mLayoutManager) {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A positive dy means the content moved up, so the user is scrolling down the list.
        if (dy > 0) {
          //Moving further down the list, hide the FAB, as there's no need
          if (srcToTopFAB.getVisibility() == View.VISIBLE) {
            srcToTopFAB.hide();
          }
        } else if (dy < 0) {
          //Moving back towards the top, means user may want to go to the top, so show FAB
          if (srcToTopFAB.getVisibility() != View.VISIBLE) {
            srcToTopFAB.show();
          }
        }

        //This part of code is called when user scrolls till the end
        //And when end is reached, we load more data
        if (!recyclerView.canScrollVertically(1) && !isStoriesAlreadyLoading) {
          showProgressBar();
          query = null;
          // The next page continues from the cursor values left by the previous page.
          query = storyLoader.createFirebaseQuery(lastStoryLoadedTimestamp, lastStoryLikeCount,
                  storyRef, sortOptions, lastStoryLoadedID);
          storyLoader.getAndSetStoriesInRecylerview(query, mUserService, mContext, swipeRefreshLayout, promptWithStoryIDs);
        }

        //When the first item is visible again, the FAB needs to be hidden
        if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
          srcToTopFAB.hide();
        }
      }
    });
  }

  private void showProgressBar() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  private void stopRefreshing() {
    // Outside a pull-to-refresh this does nothing, so a normal page load shows no toast.
    if (swipeRefreshLayout.isRefreshing()) {
      // This undoes the keepSynced(true) set in onRefresh.
      query.keepSynced(false);
      //We stop "showing" the refreshing
      Toast.makeText(mContext, "Refreshed!", Toast.LENGTH_SHORT).show();

      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void updateUI(ArrayList<UserStories> userStoriesArrayList) {
    //When sorting by likes, remember the ID and like count of the first story received,
    //so that the next query continues from there
    if (sortOptions.equals("likes") && !userStoriesArrayList.isEmpty()) {
      // The cursor has to be read before the reverse. The received list starts at the lowest like
      // count, and after reversing, index 0 would hold the highest.
      lastStoryLoadedID = userStoriesArrayList.get(0).getStID();
      lastStoryLikeCount = userStoriesArrayList.get(0).getLikesCount();
      //If sorting by likes, then reverse the array list to display from top... as we are storing from starting likes
      Collections.reverse(userStoriesArrayList);
    }

    // During a refresh, the old stories are dropped and a fresh adapter is attached. Otherwise the
    // new page is added below the existing ones.
    if (swipeRefreshLayout.isRefreshing()) {
      userStoryArrayList.clear();
      userStoryArrayList.addAll(userStoriesArrayList);
      mAdapter = new ListStoriesAdapter(mContext, userStoryArrayList, promptWithStoryIDs);
      storyRecyclerView.setAdapter(mAdapter);
      query.keepSynced(false);
      stopRefreshing();
    } else {
      userStoryArrayList.addAll(userStoriesArrayList);

      if (mAdapter == null) {
        mAdapter = new ListStoriesAdapter(mContext, userStoryArrayList, promptWithStoryIDs);
        storyRecyclerView.setAdapter(mAdapter);
      } else {
        // This redraws every row, not only the newly added ones.
        mAdapter.notifyDataSetChanged();
      }
    }

    // This runs on both the refresh and the append path, so the scroll listener can request the
    // next page in either case.
    isStoriesAlreadyLoading = false;
    hideProgressBar();
  }

  private void setGlobalUser(User user) {
    ((WritingPrompts) getActivity().getApplication()).setUserGotFromFirebase(user);
  }

  private User getGlobalUser() {
    // getActivity() is non-null only while the fragment is attached.
    return ((WritingPrompts) getActivity().getApplication()).getUserGotFromFirebase();
  }

  public void onButtonPressed(Uri uri) {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // mListener stays null when the host activity does not implement the interface.
    if (context instanceof OnResultReceiveListener) {
      mListener = (OnResultReceiveListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Listener that an activity containing this fragment may implement.
   */
  public interface OnResultReceiveListener {
  }
}
