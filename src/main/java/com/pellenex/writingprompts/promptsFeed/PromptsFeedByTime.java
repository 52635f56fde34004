/*
 * Loads prompts page by page from the online "Prompts" node, following an ordered list of prompt
 * keys. Each load makes one single-value read per key in a window and collects the non-pending
 * prompts into a page list. The reply for the window's last index reports the page through
 * PromptsFeedInterface.setUI. setUpOtherPropertiesOfThisPrompt, which runs for replies that carry
 * a prompt, fills in like, bookmark, follow and story data, and calls updateUI for that last
 * index. The three fields persist across loads: loadMorePrompts resumes after lastLoadedPromptID,
 * which replies overwrite with their own key.
 */
package com.pellenex.writingprompts.promptsFeed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pellenex.writingprompts.BookmarkHandler;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.story.StoryHandler;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PromptsFeedByTime {

    /**
     * Key of the most recent reply that set it. A key that is not in the list makes indexOf return
     * -1, so loadMorePrompts then reads from index 0.
     */
    String lastLoadedPromptID;
    /**
     * Passed through to every callback. Loads reset it to false on most final or failed reports.
     */
    boolean isAlreadLoading;
    /**
     * Set when any read is cancelled. No code in this class clears it, so later reports keep
     * carrying true.
     */
    boolean isError;
    public PromptsFeedByTime(){
        lastLoadedPromptID = "";
        isAlreadLoading = false;
        isError = false;
    }

    /**
     * Issues one read per key in [start, end). Only the reply for index end - 1 reports the page.
     * By then the list holds whatever earlier replies have already added. An empty range is
     * reported at once.
     */
    public void loadFirstListOfPrompts(User user, ArrayList<String> userPromptKeys,
                                       Context mContext, int start, final int MIN_PROMPTS_TO_LOAD,
                                       boolean isTheresALoggedInUser, BookmarkHandler bookmarkHandler,
                                       PromptsFeedInterface promptsFeedInterface) {
        // Each call gets a fresh page list. All of its replies add to this one list through the
        // captured reference.
        ArrayList<UserPrompts> tempPromptArrayList = new ArrayList<>();
        UserService mUserService = UserService.getInstance();
        DatabaseReference userPromptsDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts");
        // The window is MIN_PROMPTS_TO_LOAD keys from start, cut off at the end of the list.
        // Example: 12 keys, start 10 and MIN 5 give end 12, so indexes 10 and 11 are read.
        int end = start + MIN_PROMPTS_TO_LOAD;
        if (userPromptKeys.size() < end) {
            end = userPromptKeys.size();
        }
        // A start at or past the last key reads nothing, so that empty page is reported here.
        if (start >= end) {
            promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);
        }
        for (int i = start; i < end; i++) {
            DatabaseReference promptRef = userPromptsDatabaseReference.child(userPromptKeys.get(i));

            // The listener needs effectively final copies of the index and end, so that each reply
            // can tell whether it is the last one in the window.
            int finalI = i;
            int finalEnd = end;
            ArrayList<UserPrompts> finalTempPromptArrayList = tempPromptArrayList;
            promptRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    // A key with no record still updates lastLoadedPromptID. If it is the last
                    // index, the page is reported as it stands, with no property filling and no
                    // updateUI.
                    if (!dataSnapshot.exists()) {
                        lastLoadedPromptID = dataSnapshot.getKey();
                        if (finalI == finalEnd - 1) {
                            isAlreadLoading = false;
                            Log.i("start 0", " called setAdapter: " + finalTempPromptArrayList.size() + "finalIndex " + finalI + " lastindex " + finalEnd);
                            promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);

                        }
                    } else if (dataSnapshot.getValue(UserPrompts.class) != null) {
                        // getValue decodes the snapshot again on each call. A prompt with no text
                        // is handled in the else branch below, like a record that cannot be
                        // decoded.
                        if (dataSnapshot.getValue(UserPrompts.class).getUserPrompt() != null) {
                            UserPrompts userPrompt = dataSnapshot.getValue(UserPrompts.class);
                            lastLoadedPromptID = dataSnapshot.getKey();
                            // Pending prompts are left out of the page. Only non-pending prompts
                            // are added and have their extra properties filled.
                            if (!userPrompt.getisPending()) {
                                finalTempPromptArrayList.add(userPrompt);
                                // For the last index, setUI runs first.
                                // setUpOtherPropertiesOfThisPrompt then fills the properties and
                                // reports the same list again through updateUI.
                                if (finalI == finalEnd - 1) {
                                    Log.i("start 1", " called setAdapter: " + finalTempPromptArrayList.size());
                                    promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);

                                }
                                setUpOtherPropertiesOfThisPrompt(userPrompt, dataSnapshot, mUserService, isTheresALoggedInUser, bookmarkHandler, user, finalI, finalEnd, finalTempPromptArrayList, promptsFeedInterface);
                            } else {
                                Log.i(" start ", " finalindex " + finalI + " end index " + finalEnd + " userPrompt " + userPrompt.getPromptID() + " cond " + finalTempPromptArrayList.isEmpty());

                                // The last key is pending. If the page is still empty, either the
                                // user is told there is nothing new (single key) and the empty page
                                // is reported, or a new page starts at the next index. For example,
                                // with 10 keys, MIN 5 and start 0, this reloads from 5. When
                                // finalI + 1 equals the key count, the new call reports an empty page.
                                if (finalI == finalEnd - 1) {
                                    // The pending prompt itself is not added, but its properties
                                    // are still filled so that updateUI fires for this page.
                                    if (!finalTempPromptArrayList.isEmpty()) {
                                        isAlreadLoading = false;

                                        Log.i("start 2", " called setAdapter: " + finalTempPromptArrayList.size());
                                        promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);
                                        setUpOtherPropertiesOfThisPrompt(userPrompt, dataSnapshot, mUserService, isTheresALoggedInUser, bookmarkHandler, user, finalI, finalEnd, finalTempPromptArrayList, promptsFeedInterface);

                                    } else {

                                        if (userPromptKeys.size() == 1) {
                                            Toast.makeText(mContext, "All caught up!", Toast.LENGTH_SHORT).show();
                                            promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);
                                        } else {

                                            Log.i("start 5", " called setAdapter: " + finalTempPromptArrayList.size());

                                            loadFirstListOfPrompts(user, userPromptKeys, mContext, finalI + 1, MIN_PROMPTS_TO_LOAD, isTheresALoggedInUser, bookmarkHandler, promptsFeedInterface);
                                        }

                                    }
                                }

                            }
                        } else {
                            // A record without prompt text does not update lastLoadedPromptID. At
                            // the last index a non-empty page is reported, and an empty one moves
                            // on to the window that starts at end.
                            if (finalI == finalEnd - 1) {
                                if (!finalTempPromptArrayList.isEmpty()) {
                                    isAlreadLoading = false;
                                    Log.i("start 3", " called setAdapter: " + finalTempPromptArrayList.size());
                                    promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);

                                } else {
                                    Log.i("start 4", " called setAdapter: " + finalTempPromptArrayList.size());
                                    // Example: with 6 keys, MIN 3 and start 0, if the page is
                                    // still empty when index 2 replies, a new load starts at index
                                    // 3.
                                    loadFirstListOfPrompts(user, userPromptKeys, mContext, finalI + 1, MIN_PROMPTS_TO_LOAD, isTheresALoggedInUser, bookmarkHandler, promptsFeedInterface);

                                }
                            }
                        }
                    } else {
                        // A snapshot that cannot be decoded into UserPrompts is handled the same
                        // way as one without prompt text.
                        if (finalI == finalEnd - 1) {
                            if (!finalTempPromptArrayList.isEmpty()) {
                                isAlreadLoading = false;
                                Log.i("start 3", " called setAdapter: " + finalTempPromptArrayList.size());
                                promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);

                            } else {
                                Log.i("start 4", " called setAdapter: " + finalTempPromptArrayList.size());
                                loadFirstListOfPrompts(user, userPromptKeys, mContext, finalI + 1, MIN_PROMPTS_TO_LOAD, isTheresALoggedInUser, bookmarkHandler, promptsFeedInterface);

                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull final DatabaseError error) {
                    // Any cancelled read reports the current page at once with isError set,
                    // without waiting for the last index.
                    isAlreadLoading = false;
                    isError = true;
                    Log.i("start 00", " called setAdapter: " + finalTempPromptArrayList.size());

                    promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);



                }
            });
        }
    }

    private void setUpOtherPropertiesOfThisPrompt(final UserPrompts userPrompt, DataSnapshot dataSnapshot, UserService mUserService,
                                                  boolean isTheresALoggedInUser, final BookmarkHandler bookmarkHandler, User user,
                                                  final int finalI, final int finalEnd,
                                                  final ArrayList<UserPrompts> finalTempPromptArrayList,
                                                  final PromptsFeedInterface promptsFeedInterface) {
        // The like count is the number of children under "likes". When there are none, the count
        // keeps whatever value the decoded prompt already holds.
        DataSnapshot likeDataSnapshot = dataSnapshot.child("likes");
        Iterable<DataSnapshot> likeIterable = likeDataSnapshot.getChildren();
        if (likeDataSnapshot.hasChildren()) {
            userPrompt.promptLikeCount = likeDataSnapshot.getChildrenCount();
        }

        // Each like's value is compared with the current user's ID. A match marks the prompt as
        // liked and keeps that like's key.
        for (final DataSnapshot likeRef: likeIterable) {
            if (mUserService != null) {
                if (mUserService.getCurrentUser() != null) {
                    if (likeRef.getValue().equals(mUserService.getCurrentUserID())) {
                        userPrompt.isLiked = true;
                        userPrompt.keyToUserIDUnderLike = likeRef.getKey();

                    }
                }
            }

        }

        // Bookmark and follow state need the user's record. With a null user, those fields stay as
        // they were decoded.
        if (user != null) {
            Log.i("mfollow 0", " setUpOtherPropertiesOfThisPrompt: " + user);

            userPrompt.isBookmarked = bookmarkHandler.checkAndSetBookmark(userPrompt, user);
            // The bookmark key is looked up by prompt ID in the user's bookmark map, but only when
            // the prompt is bookmarked and the map exists.
            if (userPrompt.isBookmarked && user.getBookmarkBiMap() != null) userPrompt.bookmarkKey = user.getBookmarkBiMap().get(userPrompt.getPromptID());
            userPrompt.isFollowed = userIsFollowingThisUser(user, userPrompt.getUserID());
        } else {
            Log.i("mfollow ", "setUpOtherPropertiesOfThisPrompt: " + user);

        }

        // Story IDs are taken from the same prompt snapshot through StoryHandler.
        userPrompt.setStories(StoryHandler.getStoryIDs(dataSnapshot));
        // Only the window's last index reports. Prompts from replies that arrive after it are
        // still added to, and filled in, the same list.
        if (finalI == finalEnd - 1) {
            isAlreadLoading = false;
            Log.i("start 1", " called setAdapter: " + finalTempPromptArrayList.size());
            promptsFeedInterface.updateUI(lastLoadedPromptID, isAlreadLoading, finalTempPromptArrayList, isError);

        }
    }

    /**
     * Returns true only when the user's following map has the prompt author's ID as a key. A null
     * user or a null map gives false.
     */
    private boolean userIsFollowingThisUser(User user, String promptUserID) {
        if(user != null){
            if(user.getFollowing() !=null) {
                return user.getFollowing().containsKey(promptUserID);
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }


    public void loadMorePrompts(final User user, ArrayList<String> userPromptKeys, Context mContext, final int MIN_PROMPTS_TO_LOAD, boolean isTheresALoggedInUser, BookmarkHandler bookmarkHandler, PromptsFeedInterface promptsFeedInterface) {

        final ArrayList<UserPrompts> tempPromptArrayList = new ArrayList<>();
        final UserService mUserService = UserService.getInstance();

        DatabaseReference userPromptsDatabaseReference = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts");

        int start;
        final int end;
        // The window holds the MIN_PROMPTS_TO_LOAD keys after lastLoadedPromptID, cut off at the
        // end of the list. Example: with 20 keys, the last load at index 4 and MIN 5, 20 is not
        // below 10, so end is 10 and indexes 5 to 9 are read. With 8 keys, end becomes 8 and
        // indexes 5 to 7 are read.
        if (userPromptKeys.size() < userPromptKeys.indexOf(lastLoadedPromptID) + MIN_PROMPTS_TO_LOAD + 1) {
            start = userPromptKeys.indexOf(lastLoadedPromptID);
            end = userPromptKeys.size();
        } else {
            start = userPromptKeys.indexOf(lastLoadedPromptID);
            end = start + MIN_PROMPTS_TO_LOAD + 1;
        }

        // When the last loaded key is already the final key, nothing is read and no callback runs.
        if (!lastLoadedPromptID.equals(userPromptKeys.get(userPromptKeys.size() - 1))) {

            // Reading starts one index past the last loaded key.
            for (int i = userPromptKeys.indexOf(lastLoadedPromptID) + 1; i < end; i++) {
                Log.i(" start 1 ", "index " + i + " userprompts " + userPromptKeys.get(i) + " finalindex " + i + " end index " + end);
                DatabaseReference promptRef = userPromptsDatabaseReference.child(userPromptKeys.get(i));
                final int finalI = i;
                final int finalEnd = end;
                promptRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                        // Every reply here sets lastLoadedPromptID first, so the next call resumes
                        // after whichever key replied last.
                        lastLoadedPromptID = dataSnapshot.getKey();
                        if (dataSnapshot.getValue(UserPrompts.class) != null) {
                            if (dataSnapshot.getValue(UserPrompts.class).getUserPrompt() != null) {
                                UserPrompts userPrompt = dataSnapshot.getValue(UserPrompts.class);
                                // Unlike loadFirstListOfPrompts, an empty page at the last index
                                // is reported as it is instead of moving on to the next window.
                                if (!userPrompt.getisPending()) {
                                    tempPromptArrayList.add(userPrompt);

                                    if (finalI == finalEnd - 1) {
                                        Log.i("start 1", " called setAdapter: " + tempPromptArrayList.size());
                                        promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);

                                    }

                                    setUpOtherPropertiesOfThisPrompt(userPrompt, dataSnapshot, mUserService, isTheresALoggedInUser, bookmarkHandler, user, finalI, finalEnd, tempPromptArrayList, promptsFeedInterface);

                                } else if (finalI == finalEnd - 1) {
                                    isAlreadLoading = false;
                                    promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);
                                }
                            } else {
                                if (finalI == finalEnd - 1) {
                                    isAlreadLoading = false;
                                    promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);

                                }
                            }
                        } else {
                            if (finalI == finalEnd - 1) {
                                isAlreadLoading = false;
                                promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);

                            }
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull final DatabaseError error) {
                        isError = true;
                        isAlreadLoading = false;
                        // Unlike loadFirstListOfPrompts, a failed read also shows a toast before
                        // the page is reported.
                        Toast.makeText(mContext, "Error establishing connection.", Toast.LENGTH_SHORT).show();

                        promptsFeedInterface.setUI(lastLoadedPromptID, isAlreadLoading, tempPromptArrayList, isError);





                    }
                });
            }
        }
    }

    //for both setUI and update UI
    public interface PromptsFeedInterface{
        /**
         * setUI delivers the page as collected. updateUI delivers it again once the final reply's
         * like, bookmark, follow and story fields are filled.
         */
        void setUI(String lastLoadedPromptID, boolean isAlreadLoading, ArrayList<UserPrompts> finalTempPromptArrayList, boolean isError);
        void updateUI(String lastLoadedPromptID, boolean isAlreadLoading, ArrayList<UserPrompts> finalTempPromptArrayList, boolean isError);
    }

}
