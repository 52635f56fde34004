/*
 * Lists the stories one user has written in a RecyclerView. The user is the one passed as an
 * argument, or the signed-in user when the view is not another profile. onCreateView reads the
 * user node once and sorts its story entries by key in descending order. For each entry it fetches
 * the full story from Stories, skipping missing or pending stories, then fetches that story's
 * prompt into promptWithStoryIDs keyed by story ID. updateUI creates the adapter once the last
 * story index finishes, and later completions only call notifyDataSetChanged, because the list and
 * map are filled in place and never replaced. Each group of reads starts only after removing a
 * "mock" child completes.
 */
package com.pellenex.writingprompts.story;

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

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Use the {@link ListOfStoriesUnderAUserFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * Activities that contain this fragment may implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ListOfStoriesUnderAUserFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stories are added in the order their reads finish, not in the sorted key order, because
     * every story read runs asynchronously.
     */
    private ArrayList<UserStories> userStoryList=new ArrayList<>();
    /**
     * Maps story ID to its prompt. It is filled by getAndSetPromptForThisStory and handed to the
     * adapter.
     */
    private LinkedHashMap<String, UserPrompts> promptWithStoryIDs=new LinkedHashMap<>();
    private String mParam1,mParam2,userID;
    /**
     * Stays false when no arguments are set, which makes onCreateView show the signed-in user's
     * stories.
     */
    private boolean isOtherProfile=false;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private ListStoriesUnderAUserAdapter mAdapter;
    private User userFromFirebase;
    private RecyclerView listStoryRecyclerView;
    private Context mContext;
    private FirebaseAuth mAuth;

    private OnFragmentInteractionListener mListener;

    public ListOfStoriesUnderAUserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userID ID of the user whose stories are listed
     * @param isOtherProfile whether the user is not the logged-in user
     * @return A new instance of fragment ListOfStoriesUnderAUserFragment.
     */
    public static ListOfStoriesUnderAUserFragment newInstance(String userID, boolean isOtherProfile) {
        ListOfStoriesUnderAUserFragment fragment = new ListOfStoriesUnderAUserFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putBoolean("isOtherProfile",isOtherProfile);
        args.putString("userID",userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isOtherProfile=getArguments().getBoolean("isOtherProfile");
            userID=getArguments().getString("userID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View yourInflatedView = inflater.inflate(R.layout.fragment_list_of_stories_under_auser, container, false);
        listStoryRecyclerView = yourInflatedView.findViewById(R.id.list_stories_recycler_view);
        mProgressBar = (ProgressBar) yourInflatedView.findViewById(R.id.horizontal_progress_bar);
        final CardView no_story_error=(CardView)yourInflatedView.findViewById(R.id.no_story_message_cardview);
        showProgressBar();
        // A new view loads the list again, from empty and into a new adapter.
        userStoryList.clear();
        mAdapter = null;

        mContext = getContext();
        listStoryRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        listStoryRecyclerView.setLayoutManager(mLayoutManager);
        mContext = getContext();
        // Initialize Firebase auth
        mAuth = FirebaseAuth.getInstance();
        final UserService mUserService=UserService.getInstance();
        // For the user's own profile, the signed-in UID replaces any userID argument.
        // getCurrentUser must return a user here, or getUid throws.
        if(isOtherProfile==false){
            userID = mUserService.getCurrentUser().getUid();
        }
        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.users_node_firebase))
                .child(userID);
        mDatabaseReference.keepSynced(true);

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // The user node is read only after the mock removal completes. onComplete fires on success
        // and on failure, so a failed removal still leads to the read.
        firebaseDatabase.getReference().child("Online_WP").child("Users").child(userID).child("mock").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(final Task<Void> task) {
                mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        userFromFirebase = dataSnapshot.getValue(User.class);
                        // Shadows the field. It holds the key of the node that was read, which
                        // equals the requested user ID.
                        final String userID = dataSnapshot.getKey();
                        Iterable<DataSnapshot> storySnapshotChildren = dataSnapshot.child("stories").getChildren();
                        Map<String, StoryDetailsUnderUser> tempUserStoryMap = new LinkedHashMap<>();
                        for (DataSnapshot storySnapshot : storySnapshotChildren) {
                            StoryDetailsUnderUser mStoryDetailsUnderUser = storySnapshot.getValue(StoryDetailsUnderUser.class);
                            tempUserStoryMap.put(storySnapshot.getKey(), mStoryDetailsUnderUser);
                        }
                        // TreeMap sorts the keys lexicographically. Copying its descendingMap back
                        // into the emptied LinkedHashMap keeps the reversed order, so keys a, c, b
                        // become c, b, a.
                        TreeMap<String, StoryDetailsUnderUser> map = new TreeMap<>(tempUserStoryMap);
                        tempUserStoryMap.clear();

                        tempUserStoryMap.putAll(map.descendingMap());


                        // If the user node does not exist, the value is null, nothing is shown and
                        // the progress bar stays visible.
                        if (userFromFirebase != null) {
                            if(tempUserStoryMap.isEmpty()){
                                // The no-story message appears only when the user has no story
                                // entries. If every entry is missing or pending, the adapter gets
                                // an empty list instead.
                                no_story_error.setVisibility(View.VISIBLE);
                                hideProgressBar();
                            }else {

                                getStoriesAndAssignAdapter(userID, userFromFirebase, mUserService, firebaseDatabase, tempUserStoryMap);
                            }
                            // Only the signed-in user's own record is cached in UserService.
                            if (!isOtherProfile) {
                                mUserService.setLoggedInUser(userFromFirebase);

                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getContext(), "Some Error Occured. Please restart the app", Toast.LENGTH_SHORT).show();
                        hideProgressBar();
                    }
                });
                // This runs right after the listener is registered, not after the data arrives.
                mDatabaseReference.keepSynced(false);
            }
        });


        return yourInflatedView;
    }
    /**
     * Receives the sorted story map and, after the mock removal, starts one read per story at
     * once.
     */
    private void getStoriesAndAssignAdapter(final String userID, final User userFromFirebase, final UserService mUserService, final FirebaseDatabase firebaseDatabase, final Map<String, StoryDetailsUnderUser> tempUserStoryMap) {
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Prompts").child("mock").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The array keeps the sorted order. Index i is what decides when the list is
                // first shown: once the story at the last index is done.
                String[] storyKeysInUser = tempUserStoryMap.keySet().toArray(new String[tempUserStoryMap.values().size()]);
                for (int i = 0; i < storyKeysInUser.length; i++) {
                    StoryDetailsUnderUser storyDetails = tempUserStoryMap.get(storyKeysInUser[i]);
                    Log.i("story ", "onComplete: " + storyDetails.getStID());
                    final int finalI = i;
                    // These callbacks can finish in any order, so the last index may finish before
                    // the others. Stories that finish later reach the list through the mAdapter !=
                    // null check in getAndSetPromptForThisStory.
                    firebaseDatabase.getReference().child("Online_WP").child("Stories").child(storyDetails.getStID()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Stories with no record under Stories are skipped; at the last index
                            // the list is still passed on.
                            if (dataSnapshot.getValue(UserStories.class) != null) {
                                final UserStories userStories = dataSnapshot.getValue(UserStories.class);
                                Log.i("userPrompt", "" + userStories.getStSnip());
                                // Pending stories are left out of the list in the same way.
                                boolean isPending = userStories.getisPending();
                                if (!isPending) {
                                    //add the prompts with the storyId and then use that for showing it in the list item
                                    DataSnapshot likesDataSnapshot = dataSnapshot.child("likes");
                                    Iterable<DataSnapshot> likesIterator = likesDataSnapshot.getChildren();
                                    // The like count is the number of children under likes.
                                    // isLiked is set, and that like's key kept, when any like
                                    // value equals the current user's ID.
                                    long likeCount = likesDataSnapshot.getChildrenCount();
                                    userStories.storyLikeCount = likeCount;
                                    for (DataSnapshot likeuserSnapshot : likesIterator) {
                                        // With no signed-in user, isLiked and keyToUserIDUnderLike
                                        // keep their default values.
                                        if (mUserService.getCurrentUser() != null) {
                                            if (likeuserSnapshot.getValue().equals(mUserService.getCurrentUserID())) {
                                                userStories.isLiked = true;
                                                userStories.keyToUserIDUnderLike = likeuserSnapshot.getKey();
                                            }
                                        }
                                    }
                                    userStoryList.add(userStories);
                                    // The story joins the list before its prompt arrives, so the
                                    // adapter can show it while its prompt entry is still missing.
                                    getAndSetPromptForThisStory(userStories.promptID, userStories.stID, userStoryList, finalI, storyKeysInUser.length, promptWithStoryIDs);
                                } else if (checkIfLastChildReach(finalI, storyKeysInUser.length)) {
                                    updateUI(userStoryList);
                                }
                            } else if (checkIfLastChildReach(finalI, storyKeysInUser.length)) {
                                updateUI(userStoryList);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            if (checkIfLastChildReach(finalI, storyKeysInUser.length)) {
                                updateUI(userStoryList);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * The list is passed on when the last position is done, and for any position done after the
     * list is shown, so reads that end out of order still appear. If promptId is null, nothing is
     * read and the position is done at once.
     */
    void getAndSetPromptForThisStory(String promptId, final String stID, final ArrayList<UserStories> tempStoryList, final int pos, final int totalCount, final LinkedHashMap<String, UserPrompts> promptWithStoryIDs) {
        UserService mUserService = UserService.getInstance();

        if (promptId != null) {
            mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts")
                    .child(promptId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserPrompts prompt = dataSnapshot.getValue(UserPrompts.class);
                    // A missing prompt node gives a null value, which is still stored under the
                    // story ID. A cancelled read stores nothing.
                    promptWithStoryIDs.put(stID, prompt);
                    if (checkIfLastChildReach(pos, totalCount) || mAdapter != null) {
                        updateUI(tempStoryList);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (checkIfLastChildReach(pos, totalCount) || mAdapter != null) {
                        updateUI(tempStoryList);
                    }
                }
            });
        } else if (checkIfLastChildReach(pos, totalCount) || mAdapter != null) {
            updateUI(tempStoryList);
        }
    }

    /**
     * The first call builds the adapter from the current list, map, user and flags, then hides the
     * progress bar. Every later call only refreshes the adapter, so the list argument matters only
     * on the first call.
     */
    public void updateUI(ArrayList<UserStories> userStoryList){
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter =  new ListStoriesUnderAUserAdapter(userStoryList,  mContext, userFromFirebase, userID, promptWithStoryIDs, isOtherProfile);
            listStoryRecyclerView.setAdapter(mAdapter);
            hideProgressBar();
        }
    }
    /**
     * Example: with 3 stories, only pos 2 counts as the last child. An empty story map never gets
     * here, because onCreateView handles that case first.
     */
    private boolean checkIfLastChildReach(int pos, int totalCount) {
        return pos == (totalCount - 1);
    }
}
