/*
 * Lists the prompts whose IDs are stored under Users/<userID>/<getPromptIDsNode()>, a page at a
 * time, working backward from the end of the ID list. The whole ID list is read once. Each prompt
 * is then fetched by ID from Online_WP/Prompts and given its like count, whether the signed-in
 * user liked or bookmarked it, and its stories. It is added to one shared list that is re-sorted
 * by time after every add. The request numbered as a page's last one hides the progress bar,
 * records lastLoadedIndex and creates or refreshes the adapter, and a scroll to the bottom asks
 * for the next lower page. Static members keep the host listener and a context, so the static
 * removePrompt path can delete a prompt and tell the host to refresh.
 */
package com.pellenex.writingprompts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.story.StoryHandler;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The same layout and paging serve any ID node, because the node name and the empty-list text come
 * from the two overridable protected methods.
 */
public class LikesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public FloatingActionButton addPromptFAB;
    /**
     * Static, so one listener is shared by every instance: the last host attached replaces it, and
     * any instance's onDetach clears it for all.
     */
    private static OnFragmentInteractionListener mListener;
    /**
     * Set in onCreate and read by the static removal callback, which has no instance to ask for a
     * context.
     */
    private static Context staticContext;
    private String userImageURL = null;
    private String userName = null;
    /**
     * The list the adapter is built on. It is cleared and refilled in place, so the adapter keeps
     * seeing the same object.
     */
    private ArrayList<UserPrompts> likedPromptList = new ArrayList<>();
    private ArrayList<UserPrompts> tempLikedPromptList = new ArrayList<>();
    private boolean isOtherProfile = false;
    private boolean isProfile = false;
    final ArrayList<String> promptKeys = new ArrayList<>();
    private ArrayList<String> likedPromptIDsOfCurrentUserArrayList = new ArrayList<>();
    /**
     * Prompt IDs in the snapshot's child order. Paging walks this list by index from the last
     * entry down to 0.
     */
    private ArrayList<String> likedPromptsByThisSpecificUser = new ArrayList<>();
    /**
     * Page size. It is both the number of requests per full page and the threshold for choosing a
     * full page or the short tail.
     */
    private int NO_OF_PROMPTS_TO_LOAD_AT_ONCE = 20;
    private String lastLoadedPromptID = "";
    /**
     * Filled in lockstep with bookmarkedKeysArrayList from the signed-in user's bookmark map, so
     * equal indices pair a prompt ID with its bookmark key.
     */
    private ArrayList<String> bookmarkedPromptIDsArrayList = new ArrayList<>();
    private ArrayList<String> bookmarkedKeysArrayList = new ArrayList<>();
    private String mParam1, mParam2, userID;
    private RecyclerView likedPromptsRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private FirebaseAuth mAuth;
    private ProgressBar mProgressBar;
    /**
     * Taken unchanged from the arguments and handed to the adapter. Either array may be null.
     */
    private String[] bookmarkedPromptIDs, bookmarkedKeys;
    private LikesFragmentAdapter mAdapter;
    private CardView noLikedPromptsMessage;
    private User specificUser;
    /**
     * Lowest index of the last page whose final request came back. It is 0 both before the first
     * page finishes and after index 0 is loaded, and both cases give the "All caught up!" toast on
     * a bottom scroll.
     */
    private int lastLoadedIndex;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so state must
     * go through newInstance's arguments rather than constructor parameters.
     */
    public LikesFragment() {

    }

    /**
     * Packs the profile flag, the user ID and the two bookmark arrays into the argument bundle
     * under the keys that onCreate reads back.
     */
    public static LikesFragment newInstance(String userID, boolean isOtherProfile, String[] bookmarkedPromptIDs, String[] bookmarkedKeys) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOtherProfile", isOtherProfile);
        args.putString("userID", userID);
        args.putStringArray("bookmarks", bookmarkedPromptIDs);
        args.putStringArray("bookmarkkeys", bookmarkedKeys);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so getContext has a value here. The
        // static copy serves removePromptIDFromUserInFirebase.
        mContext = getContext();
        staticContext = mContext;

        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("isOtherProfile");
            // On the signed-in user's own profile this value is replaced in onCreateView by the
            // current user's UID.
            userID = getArguments().getString("userID");

            // The keys array is only read when the IDs array is present. The adapter passes both
            // on to the profiles it opens.
            if (getArguments().getStringArray("bookmarks") != null) {
                bookmarkedPromptIDs = getArguments().getStringArray("bookmarks");
                bookmarkedKeys = getArguments().getStringArray("bookmarkkeys");
            }

            if (isOtherProfile) {
                isProfile = false;
            }
            // The signed-in user's bookmarks mark the cards, on any profile.
            User dbUser = ((WritingPrompts) mContext.getApplicationContext()).getUserGotFromFirebase();
            if (dbUser != null && dbUser.getBookmarks() != null) {

                HashMap<String, String> bookmarks = dbUser.getBookmarks();
                // Map values are prompt IDs and map keys are bookmark keys. Both lists get one
                // entry per map entry, in the same order.
                for (Map.Entry<String, String> entry : bookmarks.entrySet()) {
                    bookmarkedPromptIDsArrayList.add(entry.getValue());
                    bookmarkedKeysArrayList.add(entry.getKey());
                }

            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the bookmark layout. Its message card is shown only when the ID node has no
        // children.
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        likedPromptsRecyclerView = (RecyclerView) view.findViewById(R.id.profile_recycler_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.horizontal_progress_bar);
        noLikedPromptsMessage = (CardView) view.findViewById(R.id.bookmark_message_cardView);
        ((TextView) noLikedPromptsMessage.findViewById(R.id.prompt)).setText(getEmptyListMessage());


        likedPromptsRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        likedPromptsRecyclerView.setLayoutManager(mLayoutManager);

        mContext = getContext();
        mAuth = FirebaseAuth.getInstance();

        UserService mUserService = UserService.getInstance();


        if (!isOtherProfile) {
            // Assumes a signed-in user, since getCurrentUser is dereferenced without a check.
            userID = mUserService.getCurrentUser().getUid();
            getLikesFromFirebaseAndLoadFirstPrompts(userID, mUserService);
        } else {
            getLikesFromFirebaseAndLoadFirstPrompts(userID, mUserService);
        }


        // Bottom detection: canScrollVertically(1) is false once the list cannot scroll further
        // down.
        likedPromptsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(1)) {
                    // Example with 25 IDs: the first page loads indices 24..5, so lastLoadedIndex
                    // is 5. Since 5 is not above 20, the short path loads indices 4..0 and sets it
                    // to 0. The next bottom scroll then shows the toast.
                    if (lastLoadedIndex != 0) {
                        showProgressBar();
                        // If more than one page of entries lies below lastLoadedIndex, a full page
                        // is requested. Otherwise everything below it down to 0 is requested.
                        if (lastLoadedIndex > NO_OF_PROMPTS_TO_LOAD_AT_ONCE) {
                            loadMorePrompts(lastLoadedIndex - 1, NO_OF_PROMPTS_TO_LOAD_AT_ONCE, mUserService);
                        } else {
                            loadShortListOfPrompts(lastLoadedIndex - 1, lastLoadedIndex, mUserService);
                        }
                    } else {
                        hideProgressBar();
                        Toast.makeText(mContext, "All caught up!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return view;
    }

    private void getLikesFromFirebaseAndLoadFirstPrompts(String currentUserID, UserService mUserService) {
        // Reads Users/<id>/<node> under the online root once. Each child's value is taken as a
        // prompt ID and must be non-null, since toString is called on it.
        DatabaseReference reference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(currentUserID).child(getPromptIDsNode());

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A view made again reads the IDs again, so the lists and the adapter start anew.
                likedPromptsByThisSpecificUser.clear();
                likedPromptList.clear();
                mAdapter = null;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    likedPromptsByThisSpecificUser.add(child.getValue().toString());
                }
                if (dataSnapshot.hasChildren()) {
                    // Paging starts only after the full ID list is known, because the index
                    // arithmetic depends on its size.
                    initiateLoadingPrompts(mUserService);
                } else {
                    noLikedPromptsMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /** The node under Users/<userID> whose values are the IDs of the prompts listed here. */
    protected String getPromptIDsNode() {
        return "likes";
    }

    protected String getEmptyListMessage() {
        return "No liked prompts here!";
    }

    private void initiateLoadingPrompts(UserService mUserService) {
        // More IDs than a page gets a full first page. Otherwise every ID loads in one pass: with
        // exactly 20 IDs, indices 19..0 are fetched with max 20, and lastLoadedIndex ends at 0.
        if (NO_OF_PROMPTS_TO_LOAD_AT_ONCE < likedPromptsByThisSpecificUser.size()) {
            loadFirstListOfPrompts(likedPromptsByThisSpecificUser.size() - 1, NO_OF_PROMPTS_TO_LOAD_AT_ONCE, mUserService);
        } else {
            int tempLastLoadedIndex = likedPromptsByThisSpecificUser.size() - 1;
            int totalNumberOfPromptsToLoad = likedPromptsByThisSpecificUser.size();
            loadShortListOfPrompts(tempLastLoadedIndex, totalNumberOfPromptsToLoad, mUserService);
        }
    }

    /**
     * The parameter hides the field of the same name. The loop bound uses the field through this,
     * and the parameter is passed on as max. Example from 45: indices 44..25, lastLoadedIndex
     * becomes 25.
     */
    private void loadMorePrompts(int lastLoadedIndex, int NO_OF_PROMPTS_TO_LOAD_AT_ONCE, UserService mUserService) {
        int count = 0;
        for (int j = lastLoadedIndex; j > lastLoadedIndex - this.NO_OF_PROMPTS_TO_LOAD_AT_ONCE; j--) {
            count = count + 1;
            getPromptsFromFirebase(count, j, NO_OF_PROMPTS_TO_LOAD_AT_ONCE, mUserService);
        }
    }

    /**
     * Fetches every index from the given one down to 0. The caller passes that count as max, so
     * the request for index 0 is the one that ends the page.
     */
    private void loadShortListOfPrompts(int tempLastLoadedIndex, int totalNumberOfPromptsToLoad, UserService mUserService) {
        int count = 0;
        for (int j = tempLastLoadedIndex; j >= 0; j--) {
            count = count + 1;
            getPromptsFromFirebase(count, j, totalNumberOfPromptsToLoad, mUserService);
        }
    }

    /**
     * Fetches NO_OF_PROMPTS_TO_LOAD_AT_ONCE indices starting at the last ID, numbering them 1..n
     * so that the request numbered n, the lowest index, ends the page.
     */
    private void loadFirstListOfPrompts(int lastLoadedIndex, int NO_OF_PROMPTS, UserService mUserService) {
        int count = 0;
        for (int i = lastLoadedIndex; i > lastLoadedIndex - NO_OF_PROMPTS_TO_LOAD_AT_ONCE; i--) {
            count = count + 1;
            getPromptsFromFirebase(count, i, NO_OF_PROMPTS, mUserService);
        }
    }

    /**
     * count is this request's position in its page and max is the page size. Only the request
     * where they are equal finishes the page, whichever order the replies come back in.
     */
    private void getPromptsFromFirebase(int count, int currentIndex, int max, UserService mUserService) {
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Prompts")
                .child(likedPromptsByThisSpecificUser.get(currentIndex))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        UserPrompts mUserPrompts = dataSnapshot.getValue(UserPrompts.class);
                        // Prompts missing text, time or author are left out of the list, but the
                        // page-finishing check below still runs for them.
                        if (mUserPrompts != null && mUserPrompts.getUserPrompt() != null
                                && mUserPrompts.getTime() != null && mUserPrompts.getUserID() != null) {

                            //get like count
                            DataSnapshot likesDataSnapshot = dataSnapshot.child("likes");
                            Iterable<DataSnapshot> likeSnapshots = likesDataSnapshot.getChildren();
                            // With no likes, promptLikeCount keeps whatever value UserPrompts
                            // gives it by default.
                            if (likesDataSnapshot.hasChildren()) {
                                mUserPrompts.promptLikeCount = likesDataSnapshot.getChildrenCount();
                            }

                            //is prompt liked
                            for (DataSnapshot snapshot : likeSnapshots) {
                                if (mUserService != null && mUserService.getCurrentUser() != null) {
                                    // A like child whose value is the signed-in user's ID marks
                                    // the card as liked, and its key is kept so that like can
                                    // later be addressed.
                                    if (snapshot.getValue().equals(mUserService.getCurrentUserID())) {
                                        mUserPrompts.isLiked = true;
                                        mUserPrompts.keyToUserIDUnderLike = snapshot.getKey();
                                    }
                                }
                            }

                            //is prompt bookmarked
                            if (bookmarkedPromptIDsArrayList != null && bookmarkedKeysArrayList != null) {
                                if (bookmarkedPromptIDsArrayList.contains(mUserPrompts.getPromptID())) {
                                    // The index check keeps get() inside the keys list. Because
                                    // both lists are filled together, the key found is the one
                                    // paired with this prompt ID.
                                    if (bookmarkedPromptIDsArrayList.indexOf(mUserPrompts.getPromptID()) < bookmarkedKeysArrayList.size()) {
                                        mUserPrompts.isBookmarked = true;
                                        mUserPrompts.bookmarkKey = bookmarkedKeysArrayList.get(bookmarkedPromptIDsArrayList.indexOf(mUserPrompts.getPromptID()));
                                    }
                                }
                            }

                            //get stories
                            Map<String, String> storyIDs = StoryHandler.getStoryIDs(dataSnapshot);
                            mUserPrompts.setStories(storyIDs);


                            likedPromptList.add(mUserPrompts);

                            // The whole list is re-sorted after each add, ascending by
                            // getTimeValue, so replies arriving in any order end up time-ordered.
                            // Every comparison is logged.
                            Collections.sort(likedPromptList,
                                    new Comparator<UserPrompts>() {
                                        @Override
                                        public int compare(UserPrompts s1, UserPrompts s2) {
                                            Log.i("time 1 " + s1.getPromptID(), " time 2 " + s2.getPromptID());
                                            return Long.valueOf(s1.getTimeValue()).compareTo(s2.getTimeValue());
                                        }
                                    }
                            );
                        }


                        // Marks where paging resumes: lastLoadedIndex becomes this request's
                        // index, which is the lowest in the page.
                        if (count == max) {
                            hideProgressBar();
                            lastLoadedIndex = currentIndex;
                            updateInUI(likedPromptList);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed read of the page's last request still finishes the page, so the
                        // progress bar does not stay up.
                        if (count == max) {
                            hideProgressBar();
                            lastLoadedIndex = currentIndex;
                            updateInUI(likedPromptList);
                        }
                    }

                });
    }

    /**
     * Same null checks that onCreate applies before reading the bookmark map.
     */
    private boolean userHasBookmarks(User dbUser) {
        return (dbUser != null && dbUser.getBookmarks() != null);
    }


    /**
     * The adapter is built once per view on likedPromptList. Later pages mutate that same list, so
     * only a notify is needed.
     */
    private void updateInUI(ArrayList<UserPrompts> userPromptsArrayList) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new LikesFragmentAdapter(userPromptsArrayList, mContext, bookmarkedPromptIDs, bookmarkedKeys);
            likedPromptsRecyclerView.setAdapter(mAdapter);
        }
    }


    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // Switches to INVISIBLE, which keeps the bar's layout space, and only when the bar is
        // currently visible.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes a one-entry map holding the negated time value to the prompt's time node. For
     * example, a time value of 1000 is written as -1000. Success and failure are only logged.
     */
    private void putNegativeTimeStampInFirebase(UserPrompts userPrompt) {
        Long negativeTime = userPrompt.getTimeValue() * -1L;
        HashMap<String, Object> addUserPromptHashMap = new HashMap<>();
        addUserPromptHashMap.put("time", negativeTime);

        DatabaseReference myRef = UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPrompt.getPromptID()).child("time");
        myRef.setValue(addUserPromptHashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("Time change ", "onComplete: " + task.isSuccessful());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("Time change ", "onComplete: " + e.getMessage());
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, shows the submission error toast.
        // On success the host is told with canRefresh false.
        if (resultCode == Activity.RESULT_OK) {
            if (mListener != null) {
                mListener.onFragmentInteraction(false);
            }
        } else {
            Toast.makeText(getContext(), "Some error occured while submitting prompt. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement the interface are kept. Any other host leaves the static
        // listener unchanged.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (LikesFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean canRefresh);
    }

    /**
     * Does nothing, so a call has no effect.
     */
    public void onButtonPressed(Uri uri) {
        //do nothing here
    }

    /**
     * Deletes Prompts/<userPromptKey>. After the delete completes, it removes the user's matching
     * entry locally and in the database, then clears the prompt's likes and likesCount children.
     * mUser and its userPrompts map must be non-null.
     */
    public static void removePrompt(User mUser, final String userPromptKey) {
        final UserService mUserService = UserService.getInstance();
        DatabaseReference removePromptReference = null;

        removePromptReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPromptKey);

        Log.i("here remove prompt ", " " + userPromptKey);

        // The completion steps run whether or not databaseError is set.
        removePromptReference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                String userPromptIDKey = null;
                // Finds the map key whose value is the prompt key. With duplicate values the last
                // match wins. The removal happens after the loop, so the map is not changed while
                // it is being iterated.
                for (String key : mUser.getUserPrompts().keySet()) {
                    if (mUser.getUserPrompts().get(key).equals(userPromptKey)){
                        userPromptIDKey = key;
                    }
                }
                if (userPromptIDKey!=null){
                    mUser.getUserPrompts().remove(userPromptIDKey);
                    // The database entry is deleted under the signed-in user's node, using the key
                    // found in mUser's map.
                    removePromptIDFromUserInFirebase(userPromptIDKey);
                }

                // likes and likesCount are each set to null under the same prompt path. Their
                // completions are only logged.
                mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPromptKey).child("likes").setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("Removed null", "onComplete: 2" + userPromptKey);
                    }
                });


                mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPromptKey).child("likesCount").setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("Removed null", "onComplete: 2" + userPromptKey);
                    }
                });

            }
        });

    }

    /**
     * Uses the static context without checks, so an instance must have been created. The host is
     * told only while an instance is attached to a listener-implementing host.
     */
    private static void removePromptIDFromUserInFirebase(String userPromptID) {
        UserService mUserService = UserService.getInstance();
        // Path: Users/<signed-in user ID>/userPrompts/<userPromptID> under the online root.
        DatabaseReference reference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(mUserService.getCurrentUserID()).child("userPrompts").child(userPromptID);
        reference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                // Runs on completion without checking databaseError, so the toast and the refresh
                // request happen in every case.
                Toast.makeText(staticContext, "Removed prompt!", Toast.LENGTH_LONG).show();
                if (mListener != null) mListener.onFragmentInteraction(true);
            }
        });
    }

    /**
     * Casts mContext to Activity, so this only works while the context is the host activity, and
     * stores the user on the application.
     */
    private void setGlobalUser(User dbUser) {
        ((WritingPrompts) ((Activity) mContext).getApplication()).setUserGotFromFirebase(dbUser);
    }

    /**
     * Returns the user cached on the application. It may be null, as the check in onCreate allows.
     */
    private User getGlobalUser() {
        return ((WritingPrompts) ((Activity) mContext).getApplication()).getUserGotFromFirebase();
    }

}
