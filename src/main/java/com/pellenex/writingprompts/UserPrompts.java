/*
 * Carries one prompt between the database and the screens: Firebase fills the stored fields
 * through the accessors, and the public @Exclude fields hold the viewer's like, bookmark and
 * follow state for a card. As a Parcelable it is written and read field by field in one fixed
 * order, so writeToParcel and the Parcel constructor must change together. Maps are flattened for
 * the parcel, stories as parallel key and value lists and coins as a count followed by one entry
 * per giver, with null kept distinct from empty. getTimeValue and getTimeDifference turn the
 * stored time map into a readable age.
 */
package com.pellenex.writingprompts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellenex.writingprompts.coinsReward.CoinDetailsUnderContent;
import com.pellenex.writingprompts.time.TimeHandler;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
A prompt stored under Prompts/<promptID>. The public fields other than promptID are set at run
time for the cards and never written back. It travels in intents as "promptObj".
 */
public class UserPrompts implements Parcelable {
    String userPrompt;
    public String promptID;
    String userID;
    String userName;
    String userImageURL;
    /**
     * A map whose "time" entry holds the stored number; getTimeValue reads only that entry.
     */
    HashMap<String, Object> time;
    int likesCount;
    boolean isPending;
    ArrayList<String> genre;
    Map<String, String> stories;
    Map<String, CoinDetailsUnderContent> coins;

    @Exclude
    public long promptLikeCount;
    @Exclude
    public boolean isLiked;
    @Exclude
    public String keyToUserIDUnderLike;
    @Exclude
    public boolean isBookmarked;
    @Exclude
    public String bookmarkKey;
    @Exclude
    public boolean isFollowed;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public UserPrompts() {
    }

    public String getUserPrompt() {
        return userPrompt;
    }

    public void setUserPrompt(String userPrompt) {
        this.userPrompt = userPrompt;
    }

    public String getPromptID() {
        return promptID;
    }

    public void setPromptID(String promptID) {
        this.promptID = promptID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageURL() {
        return userImageURL;
    }

    public void setUserImageURL(String userImageURL) {
        this.userImageURL = userImageURL;
    }

    public HashMap<String, Object> getTime() {
        return time;
    }

    public void setTime(HashMap<String, Object> time) {
        this.time = time;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Firebase names a property from the getter by dropping "get", so getisPending and
     * setisPending map to the key isPending, the child AdminActivity writes.
     */
    public boolean getisPending() {
        return isPending;
    }

    public void setisPending(boolean isPending) {
        this.isPending = isPending;
    }

    /**
     * The prompt's genre keys.
     */
    public List<String> getGenre() {
        return genre;
    }

    public void setGenre(List<String> genre) {
        // Copied because the field is an ArrayList while Firebase may pass any List; null stays
        // null.
        this.genre = genre != null ? new ArrayList<>(genre) : null;
    }

    /**
     * Key under Prompts/<promptID>/stories to story ID.
     */
    public Map<String, String> getStories() {
        return stories;
    }

    public void setStories(Map<String, String> stories) {
        this.stories = stories;
    }

    /**
     * Giver's user ID to the coins that user gave, as stored under Prompts/<promptID>/coins.
     */
    public Map<String, CoinDetailsUnderContent> getCoins() {
        return coins;
    }

    public void setCoins(Map<String, CoinDetailsUnderContent> coins) {
        this.coins = coins;
    }

    @Exclude
    public Map<String, CoinDetailsUnderContent> getUserIDsWithCoins() {
        // Same map as getCoins; @Exclude stops it being stored again as userIDsWithCoins.
        return coins;
    }

    public void updateUserIdWithCoinUnderContent(String userID, CoinDetailsUnderContent details) {
        // The map is created on first use; a second call for the same giver replaces that giver's
        // details.
        if (coins == null) {
            coins = new HashMap<>();
        }
        coins.put(userID, details);
    }

    @Exclude
    public long getTimeValue(){
        // Unboxes the Long under "time"; it throws if time is null or lacks that entry, which is
        // why AdminActivity keeps only prompts with a time.
        return (long)time.get("time");
    }

    /**
     * Stored times are negated epoch milliseconds. For example, -60000 becomes 60000 before
     * comparing with now.
     */
    @Exclude
    public String getTimeDifference(UserPrompts prompt) {
        return new TimeHandler().getTimeDifference(prompt.getTimeValue());
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected UserPrompts(Parcel in) {
        userPrompt = in.readString();
        promptID = in.readString();
        userID = in.readString();
        userName = in.readString();
        userImageURL = in.readString();
        time = in.readHashMap(UserPrompts.class.getClassLoader());
        likesCount = in.readInt();
        isPending = in.readInt() != 0;
        genre = in.createStringArrayList();
        ArrayList<String> storyKeys = in.createStringArrayList();
        ArrayList<String> storyIDs = in.createStringArrayList();
        // A null key list means stories was null when written; both lists came from the same map,
        // so they have the same length.
        if (storyKeys != null) {
            stories = new LinkedHashMap<>();
            for (int i = 0; i < storyKeys.size(); i++) {
                stories.put(storyKeys.get(i), storyIDs.get(i));
            }
        }
        int coinCount = in.readInt();
        // -1 restores null and 0 an empty map. For coins {u1: 5 coins at time t} the parcel holds
        // 1, "u1", 5, t.
        if (coinCount >= 0) {
            coins = new LinkedHashMap<>();
            for (int i = 0; i < coinCount; i++) {
                String giver = in.readString();
                CoinDetailsUnderContent details = new CoinDetailsUnderContent();
                details.setCoinsGiven(in.readInt());
                details.setTime(in.readLong());
                coins.put(giver, details);
            }
        }
        promptLikeCount = in.readLong();
        isLiked = in.readInt() != 0;
        keyToUserIDUnderLike = in.readString();
        isBookmarked = in.readInt() != 0;
        bookmarkKey = in.readString();
        isFollowed = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userPrompt);
        dest.writeString(promptID);
        dest.writeString(userID);
        dest.writeString(userName);
        dest.writeString(userImageURL);
        // Written with writeMap and read back with readHashMap using this class's loader for the
        // values.
        dest.writeMap(time);
        dest.writeInt(likesCount);
        dest.writeInt(isPending ? 1 : 0);
        dest.writeStringList(genre);
        // Keys and IDs as two lists, so the stories keep their order.
        dest.writeStringList(stories != null ? new ArrayList<>(stories.keySet()) : null);
        dest.writeStringList(stories != null ? new ArrayList<>(stories.values()) : null);
        // Count first, or -1 for null, so the reader knows how many giver, coins and time triples
        // follow.
        dest.writeInt(coins != null ? coins.size() : -1);
        if (coins != null) {
            for (Map.Entry<String, CoinDetailsUnderContent> entry : coins.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeInt(entry.getValue().getCoinsGiven());
                dest.writeLong(entry.getValue().getTime());
            }
        }
        // The viewer's card state goes along so the next screen shows the same like and bookmark
        // marks.
        dest.writeLong(promptLikeCount);
        dest.writeInt(isLiked ? 1 : 0);
        dest.writeString(keyToUserIDUnderLike);
        dest.writeInt(isBookmarked ? 1 : 0);
        dest.writeString(bookmarkKey);
        dest.writeInt(isFollowed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Required by Parcelable: Android looks up CREATOR to rebuild the object from its parcel.
     */
    public static final Creator<UserPrompts> CREATOR = new Creator<UserPrompts>() {
        @Override
        public UserPrompts createFromParcel(Parcel in) {
            return new UserPrompts(in);
        }

        @Override
        public UserPrompts[] newArray(int size) {
            return new UserPrompts[size];
        }
    };
}
