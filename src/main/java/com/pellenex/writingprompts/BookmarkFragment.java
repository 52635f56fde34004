/*
 * Shows the current user's bookmarked prompts in a list. onCreateView removes a "mock" child under
 * the user's node, then reads the user record once, collects its bookmarks, reorders them
 * newest-key-first and passes them to getPromptsAndAssignAdapter. That method removes a "mock"
 * child under Prompts, then fetches each bookmarked prompt on its own, marks like and bookmark
 * state, and appends it to the list the adapter shows. The static removePrompt deletes a prompt
 * and the profile's reference to it, then reports through the static listener and the static
 * context.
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
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BookmarkFragment extends Fragment {
    public FloatingActionButton addPromptFAB;
    private BookmarkFragmentAdapter mAdapter;
    private FirebaseAuth mAuth;
    private RecyclerView profile_recyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set in onCreate so the static removePromptIDFromUserInFirebase, which has no fragment
     * instance, can still show a toast.
     */
    private static Context staticContext;
    private ProgressBar mProgressBar;

    private Context mContext;
    private String userID;
    private User userFromFirebase;
    private String userImageURL = null;
    private String userName = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Static so the callbacks of the static removePrompt chain can reach the host; set in onAttach
     * only when the host implements the interface, cleared in onDetach.
     */
    private static OnFragmentInteractionListener mListener;
    /**
     * Filled from asynchronous prompt reads and handed to the adapter, which shows whatever has
     * arrived so far.
     */
    private ArrayList<UserPrompts> userPromptList = new ArrayList<>();
    /**
     * While false, onCreateView takes userID from the current user.
     */
    private boolean isOtherProfile = false;
    private boolean isProfile = false;
    final ArrayList<String> promptKeys = new ArrayList<>();
    /**
     * Prompt IDs (the values under the bookmarks node) read in onCreateView;
     * getPromptsAndAssignAdapter uses them to set each prompt's isBookmarked flag.
     */
    private ArrayList<String> bookmarkedPromptIDsArrayList = new ArrayList<>();
    private String[] bookmarkedPromptIDs;


    public BookmarkFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BookmarkFragment.
     */
    public static BookmarkFragment newInstance() {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        // getArguments() then returns this empty bundle rather than null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Copies the context into the static field used by the static removal callbacks.
        staticContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_bookmark, container, false);
        profile_recyclerView = v.findViewById(R.id.profile_recycler_view);
        mProgressBar = v.findViewById(R.id.horizontal_progress_bar);
        CardView noBookmarkMessage = v.findViewById(R.id.bookmark_message_cardView);

        profile_recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        profile_recyclerView.setLayoutManager(mLayoutManager);

        mContext = getContext();
        mAuth = FirebaseAuth.getInstance();
        final UserService mUserService = UserService.getInstance();

        // userID must be set here, because the reference on the next line is built from it.
        if (!isOtherProfile) userID = mUserService.getCurrentUser().getUid();

        final DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.users_node_firebase)).child(userID);
        // Paired with the keepSynced(false) inside the completion callback, which runs right after
        // the read listener is registered, not after the read returns.
        mDatabaseReference.keepSynced(true);

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // The user read starts only once this removal finishes; onComplete fires on success and on
        // failure alike, so a failed removal still loads the bookmarks.
        firebaseDatabase.getReference().child("Online_WP").child("Users").child(userID).child("mock").removeValue(
        ).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        userFromFirebase = dataSnapshot.getValue(User.class);

                        String userKey = dataSnapshot.getKey();

                        // Each bookmark child maps a bookmark key to a prompt ID.
                        final Iterable<DataSnapshot> prompSnapshots= dataSnapshot.child("bookmarks").getChildren();

                        Map<String,String> bookmarksHashMap = new LinkedHashMap<>();
                        BiMap<String, String> bookmarkBiMap = HashBiMap.create();



                        // The LinkedHashMap keeps bookmark key to prompt ID in arrival order, and
                        // the BiMap keeps prompt ID to bookmark key for the reverse lookup later.
                        // If one prompt ID is bookmarked under two keys, the map keeps both
                        // entries but the BiMap keeps only the later key.
                        for (DataSnapshot snap : prompSnapshots){
                            bookmarksHashMap.put(snap.getKey(), snap.getValue().toString());
                            bookmarkBiMap.put(snap.getValue().toString(), snap.getKey());
                            bookmarkedPromptIDsArrayList.add(snap.getValue().toString());

                        }


                        // bookmark keys sort by time added; reverse them so the newest come first
                        TreeMap<String,String> reverseAddedTimeOrderBookmarkHashMap = new TreeMap<>(bookmarksHashMap);
                        // The TreeMap sorts keys ascending as strings; refilling the cleared
                        // LinkedHashMap from descendingMap keeps the reversed order. Example: keys
                        // "a", "c", "b" sort to a, b, c and are put back as c, b, a.
                        bookmarksHashMap.clear();
                        bookmarksHashMap.putAll(reverseAddedTimeOrderBookmarkHashMap.descendingMap());

                        // Prompts are fetched only when the user record exists and holds
                        // bookmarks; otherwise no adapter is ever set.
                        if (userFromFirebase != null && !bookmarksHashMap.isEmpty()){
                            userFromFirebase.setBookmarks(bookmarksHashMap);
                            userFromFirebase.setBookmarkBiMap(bookmarkBiMap);
                            getPromptsAndAssignAdapter(userKey, userFromFirebase, mUserService, firebaseDatabase);
                        }

                        Log.i("theaman bookmarkrev " , " " + bookmarksHashMap + " setbookmark " + (userFromFirebase != null ? userFromFirebase.getBookmarks() : null));


                        // If the record is null but bookmarks were found, neither the list nor
                        // this message is shown.
                        if (bookmarksHashMap.isEmpty()) noBookmarkMessage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getContext(),"Some Error Occured. Please restart the app", Toast.LENGTH_SHORT).show();
                    }
                });

                mDatabaseReference.keepSynced(false);

            }
        });





        return v;
    }

    private void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        if (mProgressBar.getVisibility() == View.VISIBLE){
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fetches each bookmarked prompt separately and binds the adapter. The adapter is created
     * after all reads are issued, not after they return, so it may start empty and fill as
     * responses arrive.
     */
    private void getPromptsAndAssignAdapter(String key, final User userFromFirebase, final UserService mUserService, final FirebaseDatabase firebaseDatabase){
        FirebaseDatabase.getInstance().getReference().child("Online_WP").child("Prompts").child("mock").removeValue(
        ).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The key set follows the descending order built in onCreateView, but the list's
                // final order follows the order in which the reads answer, since each prompt is
                // added in its own callback.
                Set<String> keySet = userFromFirebase.getBookmarks().keySet();
                Log.i("theaman b " , " " + keySet);


                String[] promptKeysByUserArray = new String[keySet.size()];
                keySet.toArray(promptKeysByUserArray);
                // A view made again loads the bookmarks again, so the list starts anew.
                userPromptList.clear();

                for (int i =0; i <  promptKeysByUserArray.length ; i++) {
                    Log.i("theaman b ", " " + userFromFirebase.getBookmarks().get(promptKeysByUserArray[i]));

                    // Final copy of the loop index so the anonymous listener can use it.
                    final int keyIndex = i;

                    // Reads one prompt node, whose path segment is the prompt ID stored as the
                    // bookmark's value, once.
                    firebaseDatabase.getReference().child("Online_WP").child("Prompts").child(userFromFirebase.getBookmarks().get(promptKeysByUserArray[i])).orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Accepts the snapshot only if it maps to a UserPrompts and its key is
                            // the prompt ID that was asked for.
                            if (dataSnapshot.getValue(UserPrompts.class) != null && dataSnapshot.getKey().equals(userFromFirebase.getBookmarks().get(promptKeysByUserArray[keyIndex]))) {
                                UserPrompts userPrompt = dataSnapshot.getValue(UserPrompts.class);
                                // Prompts missing their text, time or author are left out of the
                                // list.
                                if (userPrompt == null || userPrompt.getUserPrompt() == null || userPrompt.getTime() == null || userPrompt.getUserID() == null)
                                    return;

                                final DataSnapshot likesSnapshot = dataSnapshot.child("likes");
                                Iterable<DataSnapshot> likesChild = likesSnapshot.getChildren();

                                // The count is set only when likes exist; with none,
                                // promptLikeCount keeps whatever value the object already had.
                                if (likesSnapshot.hasChildren()) {
                                    userPrompt.promptLikeCount = likesSnapshot.getChildrenCount();
                                }
                                // Each like child holds a user ID; a match with the current user
                                // marks the prompt liked and keeps that like's key, and a later
                                // match would overwrite it.
                                for (DataSnapshot snap : likesChild) {
                                    if (mUserService != null && mUserService.getCurrentUser() != null && snap.getValue().equals(mUserService.getCurrentUserID())) {
                                        userPrompt.isLiked = true;
                                        userPrompt.keyToUserIDUnderLike = snap.getKey();
                                    }
                                }

                                if (bookmarkedPromptIDsArrayList.contains(userPrompt.getPromptID())) {
                                    userPrompt.isBookmarked = true;
                                }

                                // Looks up the bookmark key by the prompt ID read from the data,
                                // before setPromptID replaces it on the lines below.
                                if (userFromFirebase.getBookmarkBiMap() != null) userPrompt.bookmarkKey = userFromFirebase.getBookmarkBiMap().get(userPrompt.getPromptID());

                                // as the query is in ascending order, we run this to make the time negative which will change the query to descending order
                                if (userPrompt.getTime() != null && userPrompt.getTimeValue() > 0) {
                                    Log.i("time ", "onDataChange: " + userPrompt.getTimeValue());
                                    putNegativeTimeStampInFirebase(userPrompt);

                                }

                                // Same value as the requested ID, given the key check above.
                                userPrompt.setPromptID(dataSnapshot.getKey());
                                userPrompt.setStories(StoryHandler.getStoryIDs(dataSnapshot));

                                userPromptList.add(userPrompt);
                                // Guarded because a response can arrive before the adapter is
                                // created at the end of this callback.
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }
                Log.i("Bookmark ", " onDataChange: " + isProfile);


                // Receives the ordered bookmark map along with the shared list.
                mAdapter = new BookmarkFragmentAdapter(userPromptList, mContext, userFromFirebase.getBookmarks());
                profile_recyclerView.setAdapter(mAdapter);

            }
        });
    }


    /**
     * Writes the negated time back as a map under the prompt's time node, e.g. a value of 1000
     * becomes {"time": -1000}. The caller only calls this for positive values, so a later read
     * does not flip it back; the local object keeps its positive value.
     */
    private void putNegativeTimeStampInFirebase(UserPrompts userPrompt){
        Long timeVal = userPrompt.getTimeValue() * -1l ;
        HashMap<String, Long> timeMap = new HashMap<>();
        timeMap.put("time", timeVal);
        UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPrompt.getPromptID()).child("time").setValue(timeMap).addOnCompleteListener(new OnCompleteListener<Void>() {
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

        // A successful result tells the host with false; any other result, including a cancel,
        // shows the error toast.
        if (resultCode == Activity.RESULT_OK){
            if (mListener != null) mListener.onFragmentInteraction(false);
        } else {
            Toast.makeText(getContext(), "Some error occured while submitting prompt. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onButtonPressed(Uri uri) {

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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean isProfileMyProfile);
    }

    /**
     * Deletes the prompt node; the completion callback ignores databaseError, so the cleanup below
     * runs whether or not the delete succeeded.
     */
    public static void removePrompt(final User mUser, final String userPromptKey){

        final UserService mUserService = UserService.getInstance();
        DatabaseReference mDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(userPromptKey);
        Log.i("here remove prompt ", " " + userPromptKey);
        mDatabaseReference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                String theProfileKeyOfPrompt = null;
                // Finds the profile key whose stored value is the prompt ID; if several match, the
                // last one found wins.
                for (String promptKey: mUser.getUserPrompts().keySet()) {
                    if (mUser.getUserPrompts().get(promptKey).equals(userPromptKey)){
                        theProfileKeyOfPrompt = promptKey;
                    }
                }
                // The local map and the database entry are removed only when a matching profile
                // key exists.
                if (theProfileKeyOfPrompt != null) {
                    mUser.getUserPrompts().remove(theProfileKeyOfPrompt);
                    removePromptIDFromUserInFirebase(theProfileKeyOfPrompt);
                }


                // Clears likes and likesCount under the same prompt path after its delete has
                // completed.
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
     * Removes the entry under the current user's userPrompts node, not under the user passed to
     * removePrompt.
     */
    private static void removePromptIDFromUserInFirebase(String promptProfileKey){
        UserService mUserService = UserService.getInstance();

        // remove the prompt from the users profile
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(mUserService.getCurrentUserID())
                .child("userPrompts")
                .child(promptProfileKey).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                // Shown through the static context whether or not the removal succeeded, followed
                // by a listener call with true.
                Toast.makeText(staticContext, "Removed prompt!", Toast.LENGTH_LONG).show();
                if (mListener != null) mListener.onFragmentInteraction(true);
            }
        });
    }



}
