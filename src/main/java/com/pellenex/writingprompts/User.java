/*
 * Holds a user's stored record, read and written by Firebase through the empty constructor and the
 * get/set pairs; members marked @Exclude are skipped by that mapping and serve only the running
 * app.
 */
package com.pellenex.writingprompts;

import com.google.common.collect.BiMap;
import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
A user's record under Users/<uid>. The bookmark bimap, the subscribed flag and the subscription
are set at run time and never written back.
 */
public class User {
    /**
     * Package-private, so Firebase reaches these through the public accessors below; a record with
     * no coin count leaves writingCoins at 0.
     */
    String userName;
    String userEmail;
    String userImageURL;
    HashMap<String, String> bookmarks;
    Map<String, String> followers;
    Map<String, String> following;
    Map<String, String> userPrompts;
    Map<String, String> likedStories;
    long writingCoins;

    private BiMap<String, String> bookmarkBiMap;
    private boolean userSubbed;
    private WPSubscription wpSubscription;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserImageURL() {
        return userImageURL;
    }

    public void setUserImageURL(String userImageURL) {
        this.userImageURL = userImageURL;
    }

    /**
     * Bookmark key (millis_promptID) to prompt ID, in the order it was set.
     */
    public HashMap<String, String> getBookmarks() {
        return bookmarks;
    }

    /**
     * Firebase hands over some Map: a HashMap, LinkedHashMap included, is kept as given, while any
     * other type is copied into a LinkedHashMap in its iteration order. Null is stored as null.
     */
    public void setBookmarks(Map<String, String> bookmarks) {
        if (bookmarks == null || bookmarks instanceof HashMap) {
            this.bookmarks = (HashMap<String, String>) bookmarks;
        } else {
            this.bookmarks = new LinkedHashMap<>(bookmarks);
        }
    }

    public Map<String, String> getFollowers() {
        return followers;
    }

    public void setFollowers(Map<String, String> followers) {
        this.followers = followers;
    }

    public Map<String, String> getFollowing() {
        return following;
    }

    public void setFollowing(Map<String, String> following) {
        this.following = following;
    }

    public Map<String, String> getUserPrompts() {
        return userPrompts;
    }

    public void setUserPrompts(Map<String, String> userPrompts) {
        this.userPrompts = userPrompts;
    }

    public Map<String, String> getLikedStories() {
        return likedStories;
    }

    public void setLikedStories(Map<String, String> likedStories) {
        this.likedStories = likedStories;
    }

    /**
     * Story ID to story ID for each story this user liked.
     */
    @Exclude
    public Map<String, String> getLikedStoryMap() {
        // Returns the same map as getLikedStories; @Exclude keeps Firebase from treating it as a
        // second property named likedStoryMap.
        return likedStories;
    }

    public long getWritingCoins() {
        return writingCoins;
    }

    public void setWritingCoins(long writingCoins) {
        this.writingCoins = writingCoins;
    }

    /**
     * Prompt ID to bookmark key, the reverse of the bookmarks.
     */
    @Exclude
    public BiMap<String, String> getBookmarkBiMap() {
        // Kept only in memory, and null until setBookmarkBiMap is called.
        return bookmarkBiMap;
    }

    @Exclude
    public void setBookmarkBiMap(BiMap<String, String> bookmarkBiMap) {
        this.bookmarkBiMap = bookmarkBiMap;
    }

    @Exclude
    public boolean isUserSubbed() {
        // Defaults to false and is set only in memory.
        return userSubbed;
    }

    @Exclude
    public void setUserSubbed(boolean userSubbed) {
        this.userSubbed = userSubbed;
    }

    @Exclude
    public void setWpSubscription(WPSubscription wpSubscription) {
        this.wpSubscription = wpSubscription;
    }
}
