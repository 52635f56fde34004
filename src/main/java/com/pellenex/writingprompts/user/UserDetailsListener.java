/*
 * Builds a User from a one-time read of a user node and hands it to a FirebaseResultListener.
 * onDataChange deserialises the node, rebuilds bookmarks, followers and following from their child
 * nodes, and applies the subscription state from subs/sub1. It then calls onFirebaseResultReceived
 * with the User, which is null when the node holds no data. A cancelled read goes to
 * onFirebaseErrorReceived instead.
 */
package com.pellenex.writingprompts.user;

import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.WPSubscription;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class UserDetailsListener implements ValueEventListener {
    final UserService userService;
    final UserService.FirebaseResultListener resultListener;

    UserDetailsListener(UserService userService, UserService.FirebaseResultListener resultListener) {
        this.userService = userService;
        this.resultListener = resultListener;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        //Setting details
        User userProfile = dataSnapshot.getValue(User.class);

        //Setting bookmarks
        DataSnapshot bookmarkSnapshot = dataSnapshot.child("bookmarks");
        Iterable<DataSnapshot> bookmarks = bookmarkSnapshot.getChildren();

        bookmarkSnapshot.getChildrenCount();

        //Using bimap for keyset and valueset
        LinkedHashMap<String, String> map = new LinkedHashMap<>();//To store keys and values in insertion order
        BiMap<String, String> biMap = HashBiMap.create();//Bimap for looking up a bookmark key by its value

        for (DataSnapshot bookmark : bookmarks) {
            // Each child's value is stored through toString, whatever type the database returned.
            map.put(bookmark.getKey(), bookmark.getValue().toString());

            // The bimap is inverted, with the bookmark value as its key; if two bookmarks share a
            // value, the later one replaces the earlier entry.
            biMap.put(bookmark.getValue().toString(), bookmark.getKey());
        }

        //Sorting bookmarks by key in descending order
        Map<String, String> sortedBookmarks =
                new TreeMap<String, String>(map);

        // The LinkedHashMap is emptied and refilled from the descending view so that its insertion
        // order is the reverse key order; keys "a", "c", "b" end up as "c", "b", "a".
        map.clear();
        map.putAll(((TreeMap<String, String>) sortedBookmarks).descendingMap());

        //Updating value only if bookmarks aren't empty
        if (userProfile != null && !map.isEmpty()) {
            // The bimap is set only together with a non-empty ordered map, so a user with no
            // bookmarks keeps the User's own defaults for both.
            userProfile.setBookmarks(map);
            userProfile.setBookmarkBiMap(biMap);
        }

        //Setting follower details under userProfile
        DataSnapshot followerSnapshot = dataSnapshot.child("followers");
        Iterable<DataSnapshot> follower = followerSnapshot.getChildren();
        LinkedHashMap<String, String> followerHashmap = new LinkedHashMap<>();
        for (DataSnapshot child : follower) {
            followerHashmap.put(child.getKey(), child.getValue().toString());
        }
        // Followers keep the database's child order and are not sorted; a null profile or an empty
        // list skips the setter.
        if (userProfile != null && !followerHashmap.isEmpty()) {
            userProfile.setFollowers(followerHashmap);
        }

        //Setting following details under userProfile
        DataSnapshot followingSnapshot = dataSnapshot.child("following");
        Iterable<DataSnapshot> following = followingSnapshot.getChildren();
        LinkedHashMap<String, String> followingHashmap = new LinkedHashMap<>();
        for (DataSnapshot child : following) {
            followingHashmap.put(child.getKey(), child.getValue().toString());
        }
        if (userProfile != null && !followingHashmap.isEmpty()) {
            userProfile.setFollowing(followingHashmap);
        }

        //Checking if 3 months have passed
        DataSnapshot wpSub = dataSnapshot.child("subs").child("sub1");
        if(wpSub.getValue(WPSubscription.class) != null) {
            WPSubscription wpSubscription = wpSub.getValue(WPSubscription.class);
            long currentTimeMillis = System.currentTimeMillis();
            long purchaseTimeMillis = wpSubscription.getPurchaseTime();
            long timeDiffMillis = currentTimeMillis - purchaseTimeMillis;
            // Counts whole 30-day periods since purchase, rounded down: 89 days gives 2 and 95
            // days gives 3.
            long months = timeDiffMillis / (1000L * 60 * 60 * 24 * 30);

            if(userProfile != null) {
                // Any stored sub1 marks the user as subscribed, however old the purchase is.
                userProfile.setUserSubbed(true);
            }
            // The subscription object is attached only for fewer than three periods, so a purchase
            // 89 days old keeps it and one 95 days old does not.
            if(months < 3) {
                userProfile.setWpSubscription(wpSubscription);
            }

        }

        // Called on every data event, even when the profile is null, so listeners must handle a
        // null User.
        resultListener.onFirebaseResultReceived(userProfile);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        resultListener.onFirebaseErrorReceived(databaseError);
    }
}
