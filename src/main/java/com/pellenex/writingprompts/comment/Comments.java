/*
 * Holds one comment, both as Firebase maps it and as screens pass it to each other in a Parcel.
 * Firebase fills the fields through the empty constructor and the setters. getTimeValue and
 * getTimeDifference are marked @Exclude, so they are not mapped. The Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them, and replies travel as two parallel
 * string lists.
 */
package com.pellenex.writingprompts.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellenex.writingprompts.time.TimeHandler;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
A comment stored under Comments/<cID>, on a story or, through replies, on another comment. It
travels in intents as "OPComment".
 */
public class Comments implements Parcelable {
    String cID;
    String cText;
    String userID;
    String userName;
    String userImageURL;
    String storyID;
    /**
     * A one-entry map under the key "time", holding negated epoch milliseconds, which getTimeValue
     * reads.
     */
    HashMap<String, Object> time;
    /**
     * Null when the comment has no replies, and the Parcel code keeps that null instead of making
     * an empty map.
     */
    Map<String, String> replies;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public Comments() {
    }

    public String getcID() {
        return cID;
    }

    public void setcID(String cID) {
        this.cID = cID;
    }

    public String getcText() {
        return cText;
    }

    public void setcText(String cText) {
        this.cText = cText;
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

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public HashMap<String, Object> getTime() {
        return time;
    }

    public void setTime(HashMap<String, Object> time) {
        this.time = time;
    }

    /**
     * Reply key to the reply's comment ID.
     */
    public Map<String, String> getReplies() {
        return replies;
    }

    public void setReplies(Map<String, String> replies) {
        this.replies = replies;
    }

    @Exclude
    public long getTimeValue(){
        // Needs time to be set, with a Long under "time", as the negated millis written on submit
        // are. The cast unboxes it, so a missing entry throws.
        return (long)time.get("time");
    }

    /**
     * Stored times are negated epoch milliseconds. For example, -60000 becomes 60000 before
     * comparing with now.
     */
    @Exclude
    public String getTimeDifference(Comments comment) {
        return new TimeHandler().getTimeDifference(comment.getTimeValue());
    }

    protected Comments(Parcel in) {
        cID = in.readString();
        cText = in.readString();
        userID = in.readString();
        userName = in.readString();
        userImageURL = in.readString();
        storyID = in.readString();
        // Reads back the map that writeMap wrote, so the "time" entry comes back as a Long.
        time = in.readHashMap(Comments.class.getClassLoader());
        ArrayList<String> replyKeys = in.createStringArrayList();
        ArrayList<String> replyIDs = in.createStringArrayList();
        // A null key list means writeToParcel had no replies, so replies stays null. Both lists
        // are written together, so replyIDs is null too in that case.
        if (replyKeys != null) {
            replies = new LinkedHashMap<>();
            for (int i = 0; i < replyKeys.size(); i++) {
                // Pairs each key with the ID at the same position. For keys [a, b] and IDs [x, y],
                // this rebuilds a to x and then b to y, in that order.
                replies.put(replyKeys.get(i), replyIDs.get(i));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cID);
        dest.writeString(cText);
        dest.writeString(userID);
        dest.writeString(userName);
        dest.writeString(userImageURL);
        dest.writeString(storyID);
        dest.writeMap(time);
        // Keys and IDs as two lists, so the replies keep their order.
        dest.writeStringList(replies != null ? new ArrayList<>(replies.keySet()) : null);
        dest.writeStringList(replies != null ? new ArrayList<>(replies.values()) : null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }


    /**
     * Android looks up this static field by name and uses it, through the protected constructor,
     * to rebuild a comment from a Parcel.
     */
    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
