/*
 * Holds one story, both as Firebase maps it and as screens pass it to each other in a Parcel.
 * Stored fields are filled through the empty constructor and the setters, and toMap returns them
 * as a map keyed by field name for writing. The @Exclude fields hold per-card state. They are left
 * out of toMap but written to the Parcel, so a card's like state survives being sent in an intent.
 * The Parcel constructor must read every field in exactly the order writeToParcel writes it.
 */
package com.pellenex.writingprompts.story;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellenex.writingprompts.time.TimeHandler;
import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/*
A story stored under Stories/<stID>. isLiked, storyLikeCount and keyToUserIDUnderLike are set at
run time for the cards and never written back. It travels in intents as "story" and "userStory".
 */
public class UserStories implements Parcelable {
    String stID;
    String stSnip;
    String stURL;
    String userID;
    String userName;
    String userImageURL;
    String promptID;
    /**
     * Stored like count, kept apart from storyLikeCount. Unlike that field, it goes into toMap.
     */
    public int likesCount;
    /**
     * A one-entry map under "time", holding negated epoch milliseconds, which getTimeValue reads.
     */
    HashMap<String, Object> time;
    /**
     * The four status flags have getters and setters named getis... and setis..., and toMap stores
     * them under the keys isDeleted, isApproved, isPending and isReported.
     */
    boolean isDeleted;
    boolean isApproved;
    boolean isPending;
    boolean isReported;
    int len;

    @Exclude
    public boolean isLiked;
    @Exclude
    public long storyLikeCount;
    @Exclude
    public String keyToUserIDUnderLike;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public UserStories() {
    }

    /**
     * Excluded from Firebase mapping. It gives the map form used when writing this object.
     */
    @Exclude
    public Map<String, Object> toMap(){
        // Builds a new map on each call and puts every stored field under its field name, null
        // values included. The three run-time fields are left out.
        HashMap<String, Object> result = new HashMap<>();
        result.put("stID", stID);
        result.put("stSnip", stSnip);
        result.put("stURL", stURL);
        result.put("userID", userID);
        result.put("userName", userName);
        result.put("userImageURL", userImageURL);
        result.put("promptID", promptID);
        result.put("likesCount", likesCount);
        // Puts in the same time map object, not a copy.
        result.put("time", time);
        result.put("isDeleted", isDeleted);
        result.put("isApproved", isApproved);
        result.put("isPending", isPending);
        result.put("isReported", isReported);
        result.put("len", len);
        return result;
    }

    public String getStID() {
        return stID;
    }

    public void setStID(String stID) {
        this.stID = stID;
    }

    public String getStSnip() {
        return stSnip;
    }

    public void setStSnip(String stSnip) {
        this.stSnip = stSnip;
    }

    public String getStURL() {
        return stURL;
    }

    public void setStURL(String stURL) {
        this.stURL = stURL;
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

    public String getPromptID() {
        return promptID;
    }

    public void setPromptID(String promptID) {
        this.promptID = promptID;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public HashMap<String, Object> getTime() {
        return time;
    }

    public void setTime(HashMap<String, Object> time) {
        this.time = time;
    }

    public boolean getisDeleted() {
        return isDeleted;
    }

    public void setisDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean getisApproved() {
        return isApproved;
    }

    public void setisApproved(boolean isApproved) {
        this.isApproved = isApproved;
    }

    public boolean getisPending() {
        return isPending;
    }

    public void setisPending(boolean isPending) {
        this.isPending = isPending;
    }

    public boolean getisReported() {
        return isReported;
    }

    public void setisReported(boolean isReported) {
        this.isReported = isReported;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    @Exclude
    public long getTimeValue(){
        // Needs time to be set, with a Long under "time". The cast unboxes it, so a missing entry
        // throws.
        return (long)time.get("time");
    }

    /**
     * Stored times are negated epoch milliseconds. For example, -60000 becomes 60000 before
     * comparing with now.
     */
    @Exclude
    public String getTimeDifference(UserStories story) {
        return new TimeHandler().getTimeDifference(story.getTimeValue());
    }

    protected UserStories(Parcel in) {
        stID = in.readString();
        stSnip = in.readString();
        stURL = in.readString();
        userID = in.readString();
        userName = in.readString();
        userImageURL = in.readString();
        promptID = in.readString();
        likesCount = in.readInt();
        time = in.readHashMap(UserStories.class.getClassLoader());
        // Booleans travel as ints. writeToParcel writes 1 for true and 0 for false, and any
        // non-zero value reads back as true.
        isDeleted = in.readInt() != 0;
        isApproved = in.readInt() != 0;
        isPending = in.readInt() != 0;
        isReported = in.readInt() != 0;
        len = in.readInt();
        // The run-time fields come after all the stored fields. A new field needs its read and its
        // write at the same position in both methods.
        isLiked = in.readInt() != 0;
        storyLikeCount = in.readLong();
        keyToUserIDUnderLike = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match the read at the same position in the Parcel constructor.
        // Otherwise every later field is read from the wrong bytes.
        dest.writeString(stID);
        dest.writeString(stSnip);
        dest.writeString(stURL);
        dest.writeString(userID);
        dest.writeString(userName);
        dest.writeString(userImageURL);
        dest.writeString(promptID);
        dest.writeInt(likesCount);
        // writeMap keeps the Long under "time", which getTimeValue casts back.
        dest.writeMap(time);
        dest.writeInt(isDeleted ? 1 : 0);
        dest.writeInt(isApproved ? 1 : 0);
        dest.writeInt(isPending ? 1 : 0);
        dest.writeInt(isReported ? 1 : 0);
        dest.writeInt(len);
        dest.writeInt(isLiked ? 1 : 0);
        dest.writeLong(storyLikeCount);
        dest.writeString(keyToUserIDUnderLike);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android looks up this static field by name and uses it, through the protected constructor,
     * to rebuild a story from a Parcel.
     */
    public static final Creator<UserStories> CREATOR = new Creator<UserStories>() {
        @Override
        public UserStories createFromParcel(Parcel in) {
            return new UserStories(in);
        }

        @Override
        public UserStories[] newArray(int size) {
            return new UserStories[size];
        }
    };
}
