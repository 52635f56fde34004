/*
 * Loads pages of stories from Firebase and hands them to an OnResultReceiveListener.
 * createFirebaseQuery builds the page query, ordered by time or by like count, from the last
 * loaded position. getAndSetStoriesInRecylerview runs it once, filters the children, updates the
 * paging state in ListStoriesFragment's static fields and starts a prompt lookup for each kept
 * story. The list is passed on when the last child is handled, either directly or from the last
 * story's prompt lookup. setListener must be called before a load, since every result goes through
 * resultReceiveListener.
 */
package com.pellenex.writingprompts.story;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StoryLoader {
    OnResultReceiveListener resultReceiveListener;

    void setListener(OnResultReceiveListener listener) {
        this.resultReceiveListener = listener;
    }

    Query createFirebaseQuery(long lastTimestamp, int lastStoryLikeCount, final DatabaseReference databaseReference,
                              String sortOption, String key) {
        // A sortOption other than null, recent or likes leaves the plain, unordered reference as
        // the query.
        Query query = databaseReference;

        if (sortOption == null || sortOption.equals("recent")) {
            // A zero timestamp marks the first page in both modes.
            if (lastTimestamp == 0) {
                query = databaseReference.orderByChild("time/time").limitToFirst(3);
            } else {
                // startAt is inclusive, so the last loaded story comes back first; the ID and
                // timestamp checks in getAndSetStoriesInRecylerview drop it.
                query = databaseReference.orderByChild("time/time").startAt(lastTimestamp).limitToFirst(10);
            }
        } else if (sortOption.equals("likes")) {

            Log.i("create ","createFirebaseQuery: 0");
            if (lastTimestamp == 0) {
                Log.i("create ","createFirebaseQuery: 0");

                // limitToLast under ascending order takes the three highest like counts.
                query = databaseReference.orderByChild("likesCount").limitToLast(3);
            } else {
                Log.i("create ","createFirebaseQuery:1 ");
                // Ends at the last loaded count and key, so ties on count are split by key; after
                // a story with 4 likes and key k the page holds the 25 nearest stories with fewer
                // likes, or 4 likes and key up to k.
                query = databaseReference.orderByChild("likesCount")
                        .endAt(Double.valueOf(lastStoryLikeCount), key).limitToLast(25);
            }
        }
        return query;
    }

    void getAndSetStoriesInRecylerview(Query finalQuery, final UserService mUserService, final Context mContext,
                                       final SwipeRefreshLayout swipeRefreshLayout,
                                       final  LinkedHashMap<String, UserPrompts> promptWithStoryIDs) {
        // Set before the read; onCancelled clears it directly.
        ListStoriesFragment.isStoriesAlreadyLoading = true;
        final ArrayList<UserStories> tempStoryList = new ArrayList<>();
        final int[] counter = {0};
        finalQuery.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                DataSnapshot stories = dataSnapshot;
                Iterable<DataSnapshot> snapshotIterator = stories.getChildren();
                // The child count drives the last-child test: with 3 children the list is passed
                // on at index 2.
                final int countOfStories = (int) stories.getChildrenCount();
                if (stories.hasChildren()) {
                    int index = 0;
                    for (DataSnapshot child :
                            snapshotIterator) {
                        UserStories userStory = child.getValue(UserStories.class);

                        // A child is kept only if it maps to a story that isn't reported, has an
                        // ID and isn't the last one already shown.
                        if (userStory != null && !userStory.getisReported() && userStory.getStID() != null &&
                                !userStory.getStID().equals(ListStoriesFragment.lastStoryLoadedID)  ) {

                            Log.i("change ","onDataChange: "+ userStory.getStSnip() +
                                    "cond " + userStory.getStID() + "list " + ListStoriesFragment.lastStoryLoadedID);
                            // A kept story with the same timestamp as the last one loaded isn't
                            // added; if it is the last child, the list so far is passed on.
                            if (userStory.getTimeValue() == ListStoriesFragment.lastStoryLoadedTimestamp) {
                                if(checkIfLastChildReach(index, countOfStories)){
                                    resultReceiveListener.updateUI(tempStoryList);
                                }
                            } else {
                                // Each added story advances the paging state, so after the loop
                                // the static fields hold the values of the last story added.
                                ListStoriesFragment.lastStoryLoadedTimestamp = userStory.getTimeValue();
                                for (DataSnapshot children : child.child("likes").getChildren()) {
                                    if (mUserService != null && mUserService.getCurrentUser() != null) {
                                        if (children.getValue().equals(mUserService.getCurrentUserID()))
                                            userStory.isLiked = true;
                                    }
                                }
                                // The like count goes into storyLikeCount and into the paging
                                // state for the likes query.
                                userStory.storyLikeCount = userStory.getLikesCount();
                                ListStoriesFragment.lastStoryLikeCount = userStory.getLikesCount();
                                tempStoryList.add(userStory);

                                //FUNCTION TO GET PROMPT FOR EVERY STORY, AND SET IT IN MAP.
                                getAndSetPromptForThisStory(userStory.getPromptID(), userStory.getStID(), tempStoryList, index, countOfStories, promptWithStoryIDs);

                            }
                        } else {
                            // updateUI fires only when the last child is reached. For a skipped
                            // last child that happens here; for an accepted one, from its prompt
                            // lookup (or at once when it has no prompt ID).
                            if(checkIfLastChildReach(index, countOfStories)){
                                if(countOfStories == 0 && index == countOfStories){
                                    Toast.makeText(mContext, "All caught up!",Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    resultReceiveListener.updateUI(tempStoryList);
                                }
                            }
                        }
                        // index counts every child, skipped or kept, so the last-child test
                        // matches getChildrenCount.
                        index++;
                    }
                } else {
                    Toast.makeText(mContext, "All caught up!",Toast.LENGTH_SHORT).show();
                    // Still reported, so the progress bar, the refresh spinner and the loading
                    // flag are reset and the sort options show.
                    resultReceiveListener.updateUI(tempStoryList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read passes nothing to the listener; it only ends the refresh spinner
                // and clears the loading flag.
                stopRefreshing(swipeRefreshLayout,finalQuery,mContext);
                ListStoriesFragment.isStoriesAlreadyLoading = false;
            }
        });

    }

    private void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout, Query finalQuery, Context mContext){
        // Acts only while the spinner shows, so a plain page load gives no Refreshed notice.
        if (swipeRefreshLayout.isRefreshing()) {
            finalQuery.keepSynced(false);
            Toast.makeText(mContext, "Refreshed!", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stores the story's prompt under its story ID. Only the call for the last index passes the
     * list on, whether or not the read succeeded. With a null promptID no lookup runs, and the last
     * index passes the list on at once.
     */
    void getAndSetPromptForThisStory(String promptID, final String stID, final ArrayList<UserStories> tempStoryList, final int index,
                                     final int countOfStories, final LinkedHashMap<String, UserPrompts> promptWithStoryIDs) {
        UserService instance = UserService.getInstance();
        DatabaseReference databaseReference;
        if (promptID != null) {
            // A missing prompt node maps the story ID to null.
            databaseReference = instance.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts");
            databaseReference.child(promptID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    UserPrompts userPrompts = dataSnapshot.getValue(UserPrompts.class);
                    promptWithStoryIDs.put(stID, userPrompts);
                    if(checkIfLastChildReach(index, countOfStories)){
                        resultReceiveListener.updateUI(tempStoryList);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if(checkIfLastChildReach(index, countOfStories)){
                        resultReceiveListener.updateUI(tempStoryList);
                    }
                }

            });
        } else if (checkIfLastChildReach(index, countOfStories)) {
            resultReceiveListener.updateUI(tempStoryList);
        }
    }

    /**
     * Passes the given list straight to the listener without any query.
     */
    void testMethodToCallUIUpdate(final ArrayList<UserStories> tempStoryList) {
        resultReceiveListener.updateUI(tempStoryList);
    }

    /**
     * True only for the final index, such as index 9 of 10 children.
     */
    private boolean checkIfLastChildReach(int indexOfChild,int countOfChildren) {
        return indexOfChild == countOfChildren - 1;
    }

    /**
     * Receives each gathered page of stories, in query order.
     */
    public interface OnResultReceiveListener {
        void updateUI(ArrayList<UserStories> storiesArrayList);
    }
}
