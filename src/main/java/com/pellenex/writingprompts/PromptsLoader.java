/*
 * Pages prompts out of the Firebase Realtime Database node Online_WP/Prompts, ordered either by
 * likesCount or by time/time, and keeps its paging cursor in static fields of PromptsFeedFrag that
 * every page reads and updates. getQuery must run first: it builds the query from that cursor and
 * records whether the page is a likes page, which decides which child becomes the next cursor.
 * getAndSetPromptsFromFirebase then reads the query once. It turns each usable child into a
 * UserPrompts marked with the current user's like, bookmark and follow state, moves the cursor,
 * and hands the list to the listener given to setListener.
 */
package com.pellenex.writingprompts;

import static com.pellenex.writingprompts.PromptsFeedFrag.isFirstPromptLoadPending;
import static com.pellenex.writingprompts.PromptsFeedFrag.lastPostLoadedID;
import static com.pellenex.writingprompts.PromptsFeedFrag.lastPostLoadedTimestamp;
import static com.pellenex.writingprompts.PromptsFeedFrag.lastPromptLoadedLikeCount;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellenex.writingprompts.story.StoryHandler;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PromptsLoader {
    /**
     * Must be set through setListener before a query result arrives, since onDataChange calls it
     * without a null check.
     */
    OnResultListener resultListener;
    /** Set by getQuery; a likes page is ascending, so its lowest prompt is its first child. */
    private boolean isLikesQuery;

    public interface OnResultListener {
        void setUpLayout(FirebaseDatabase firebaseDatabase, ArrayList<UserPrompts> arrayListPrompts);
    }

    void setListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Any queryType other than "likes", including "recent", yields the time-ordered query. A null
     * queryType throws NullPointerException in the switch, after isLikesQuery has been set to
     * false.
     */
    Query getQuery(FirebaseDatabase firebaseDatabase, String queryType) {
        Query query;

        isLikesQuery = "likes".equals(queryType);
        switch (queryType) {
            case "likes":
                query = createQueryForLikedPrompts(firebaseDatabase);
                break;
            case "recent":
                query = createQueryForRecentPrompts(firebaseDatabase);
                break;
            default:
                query = createQueryForRecentPrompts(firebaseDatabase);
                break;
        }
        return query;
    }


    /**
     * Firebase sorts likesCount ascending, so limitToLast keeps the most-liked prompts. A first
     * page takes the top 10. A later page uses endAt with the cursor's like count and ID, which
     * keeps children below the cursor plus the cursor itself, and takes the last 25. Example: a
     * cursor at 7 likes and ID X gives children with fewer than 7 likes, or exactly 7 and a key up
     * to X.
     */
    private Query createQueryForLikedPrompts(FirebaseDatabase firebaseDatabase) {
        Query query;
        query = firebaseDatabase.getReference().child("Online_WP").child("Prompts").orderByChild("likesCount");

        if (lastPostLoadedTimestamp == 0 && isFirstPromptLoadPending) {
            Log.i("is", "loadFirstListOfPrompts: " + isFirstPromptLoadPending);
            Log.i("loadprompts ", "zero");
            query = query.limitToLast(10);
        } else {
            Log.i("ist", "loadFirstListOfPrompts: two " + isFirstPromptLoadPending);

            // A zero timestamp once the first load is done means no cursor was recorded, so the
            // page restarts at the top 10.
            if (lastPostLoadedTimestamp != 0) {
                Log.i("loadprompts ", "one load five");

                query = query.endAt(lastPromptLoadedLikeCount, lastPostLoadedID).limitToLast(25);
            } else {
                Log.i("loadprompts ", "one load ten");

                query = query.limitToLast(10);
            }
        }
        return query;
    }

    /**
     * Orders ascending on time/time and uses limitToFirst. A first page takes 5 children. A later
     * page takes 15 starting at the cursor timestamp; startAt is inclusive, so the cursor prompt
     * comes back and the loader drops it. lastPostLoadedID must be non-null here.
     */
    private Query createQueryForRecentPrompts(FirebaseDatabase firebaseDatabase) {
        Query query;
        query = firebaseDatabase.getReference().child("Online_WP").child("Prompts").orderByChild("time/time");
        // With an ID but no timestamp, the query begins at the negated current time in
        // milliseconds, keeping only children whose time/time is at least that value.
        if (!lastPostLoadedID.isEmpty() && lastPostLoadedTimestamp == 0) {
            Log.i("is ", "createQueryForRecentPrompts: here ");
            query = query.startAt((System.currentTimeMillis() * -1));
            Log.i("here0 ", "createQueryForRecentPrompts: here " + lastPostLoadedID);
            Long.parseLong("-1534502590482");

        }
        if (lastPostLoadedTimestamp == 0 && isFirstPromptLoadPending) {
            Log.i("is", "loadFirstListOfPrompts: " + isFirstPromptLoadPending);
            Log.i("loadprompts ", "zero");
            query = query.limitToFirst(5);
        } else {
            Log.i("ist", "loadFirstListOfPrompts: two " + isFirstPromptLoadPending);

            if (lastPostLoadedTimestamp != 0) {
                Log.i("loadprompts ", "one load five");

                query = query.startAt(lastPostLoadedTimestamp).limitToFirst(15);
            } else {
                Log.i("loadprompts ", "one load ten");

                query = query.limitToFirst(5);
            }
        }
        return query;
    }

    void getAndSetPromptsFromFirebase(User mUser, FirebaseDatabase finalFirebaseDatabase,  UserService mUserService, boolean isCurrentUserPresent, Query query, SwipeRefreshLayout swipeRefreshLayout, Context mContext) {
        // A one-element array, so the anonymous listener can write the count even though captured
        // locals must be effectively final.
        int promptsToLoad[] = {0};
        // Copied at call time, so a later getQuery for another feed cannot change which child this
        // pending request treats as its cursor.
        boolean isCursorFirstChild = isLikesQuery;
        ArrayList tempPromptsArrayList = new ArrayList<UserPrompts>();
        Log.i("here ", "getAndSetPromptsFromFirebase:  firstpromptloading " + isFirstPromptLoadPending + "promptstoload " + promptsToLoad[0]);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                promptsToLoad[0] = (int) dataSnapshot.getChildrenCount();
                // Position, counted from 1, of the child whose values become the next cursor: the
                // first child for a likes page, the last child otherwise. Example: a recent page
                // with 5 children moves the cursor on child 5. An empty result gives 0 or 1, the
                // loop never runs and the cursor stays where it was.
                int cursorChild = isCursorFirstChild ? 1 : promptsToLoad[0];
                // The previous page's cursor; a likes page moves the cursor at its first child.
                long previousCursorTimestamp = lastPostLoadedTimestamp;
                int i = 0;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Counted before any filtering, so skipped children still occupy their
                    // positions.
                    i++;
                    String keyValue = postSnapshot.getKey();
                    // An exception on one child is printed and the loop goes on with the next
                    // child.
                    try {
                        Log.i("is ", "first load Prompt " + postSnapshot.getKey());
                        if (isPromptHasValue(postSnapshot)) {
                            if (postSnapshot.getValue(UserPrompts.class).getUserPrompt() != null) {
                                UserPrompts userPrompt = postSnapshot.getValue(UserPrompts.class);
                                // Pending prompts are hidden. So is any prompt whose time value
                                // equals the previous cursor's, which drops the cursor prompt that
                                // an inclusive startAt or endAt returns again.
                                if (!userPrompt.getisPending() && previousCursorTimestamp != userPrompt.getTimeValue()) {
                                    Log.i("prompt ", "first load Prompt " + userPrompt.getUserPrompt());
                                    Log.i("size", "first" + tempPromptsArrayList.size());
                                    DataSnapshot promptLikes = postSnapshot.child("likes");
                                    Iterable<DataSnapshot> likesIterable = promptLikes.getChildren();

                                    // Only a non-empty likes node replaces the count; otherwise
                                    // the deserialized value stays.
                                    if (promptLikes.hasChildren()) {
                                        userPrompt.promptLikeCount = promptLikes.getChildrenCount();
                                    }
                                    for (DataSnapshot likesLoop : likesIterable) {
                                        if (mUserService != null && mUserService.getCurrentUser() != null) {
                                            // If the user ID appears under several keys, the last
                                            // matching key is kept.
                                            if (likesLoop.getValue().equals(mUserService.getCurrentUserID())) {
                                                userPrompt.isLiked = true;
                                                userPrompt.keyToUserIDUnderLike = likesLoop.getKey();
                                            }
                                        }
                                    }
                                    if (isCurrentUserPresent) {
                                        if (userHasBookmarks(mUser))
                                            if (mUser.getBookmarks().containsValue(userPrompt.getPromptID())) {
                                            userPrompt.isBookmarked = true;
                                            userPrompt.bookmarkKey = mUser.getBookmarkBiMap().get(userPrompt.getPromptID());
                                            Log.i("theaman isbook load : ", " " + mUser.getBookmarkBiMap().get(userPrompt.getPromptID()));
                                        }
                                        if (userIsFollowingThisUser(mUser, userPrompt.getUserID())) {
                                            userPrompt.isFollowed = true;
                                        }
                                    }
                                    userPrompt.setStories(StoryHandler.getStoryIDs(postSnapshot));
                                    userPrompt.setPromptID(postSnapshot.getKey());
                                    tempPromptsArrayList.add(userPrompt);
                                    // After the first accepted prompt, later queries take the
                                    // paged branches.
                                    isFirstPromptLoadPending = false;
                                    Log.i("here ", "isloadpending" + isFirstPromptLoadPending);
                                    // The last child of the result, or the first (lowest) one of a
                                    // likes page, becomes the cursor for the next page.
                                    if (i == cursorChild) {
                                        lastPostLoadedID = userPrompt.getPromptID();
                                        lastPostLoadedTimestamp = userPrompt.getTimeValue();
                                        lastPromptLoadedLikeCount = userPrompt.getLikesCount();

                                    }
                                } else if (i == cursorChild) {
                                    lastPostLoadedID = userPrompt.getPromptID();
                                    lastPostLoadedTimestamp = userPrompt.getTimeValue();
                                    lastPromptLoadedLikeCount = userPrompt.getLikesCount();
                                }
                            } else {
                                Log.i("prompt id null", "onDataChange:1 " + postSnapshot.getKey());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs once per result even when the list is empty; a cancelled read never reaches
                // the listener.
                resultListener.setUpLayout(finalFirebaseDatabase, tempPromptsArrayList);
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only ends any refresh in progress and delivers no list.
                stopRefreshing(swipeRefreshLayout, query,mContext);
            }
        });

    }

    private boolean userIsFollowingThisUser(User mUser, String userID) {
        return mUser != null && mUser.getFollowing() != null && mUser.getFollowing().containsKey(userID);
    }

    private boolean userHasBookmarks(User mUser) {
        return mUser != null && mUser.getBookmarks() != null;
    }

    /**
     * Deserializes the child up to three times. A child lacking prompt text or time is skipped and
     * never becomes the cursor.
     */
    private boolean isPromptHasValue(@NonNull DataSnapshot postSnapshot) {
        return postSnapshot.getValue(UserPrompts.class) != null &&
                postSnapshot.getValue(UserPrompts.class).getUserPrompt() != null &&
                postSnapshot.getValue(UserPrompts.class).getTime() != null;
    }

    /**
     * Does nothing unless the layout is refreshing; otherwise it turns off keepSynced for the
     * query, shows a toast and hides the spinner.
     */
    private void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout, Query query, Context mContext) {
        if (swipeRefreshLayout.isRefreshing()) {
            query.keepSynced(false);
            Toast.makeText(mContext, "Refreshed!", Toast.LENGTH_SHORT).show();

            swipeRefreshLayout.setRefreshing(false);

        }
    }
}
