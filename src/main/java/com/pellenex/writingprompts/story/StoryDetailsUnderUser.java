/*
 * Holds the story fields kept under a user, which Firebase fills through the public no-argument
 * constructor and the getters and setters; @Exclude keeps the helper methods out of that mapping.
 */
package com.pellenex.writingprompts.story;

import android.text.format.DateUtils;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/*
Story details stored under a user.
 */
public class StoryDetailsUnderUser {
    String stID;
    String stSnip;
    String stURL;
    boolean isDraft;
    HashMap<String, Object> time;

    @Exclude
    public Map<String, Object> toMap(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("stID", stID);
        result.put("stSnip", stSnip);
        result.put("stURL", stURL);
        result.put("isDraft", isDraft);
        result.put("time", time);
        return result;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public StoryDetailsUnderUser() {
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

    public HashMap<String, Object> getTime() {
        return time;
    }

    public void setTime(HashMap<String, Object> time) {
        this.time = time;
    }

    @Exclude
    public long getTimeValue(){
        return (long)time.get("time");
    }

    @Exclude
    public String getTimeDifference(StoryDetailsUnderUser story) {
        // The stored value is negated first, so a stored -60000 becomes 60000 ms after the epoch;
        // the text is relative to now, and an empty result falls back to some time ago.
        String timeDifferenceString = DateUtils.getRelativeTimeSpanString(
                story.getTimeValue() * -1, System.currentTimeMillis(), 0L).toString();
        if (!timeDifferenceString.equals("")) {
            return timeDifferenceString;
        } else {
            return "some time ago";
        }

    }
}
