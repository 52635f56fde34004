/*
 * Turns a stored negated epoch time back into a relative phrase such as a span "ago", and falls
 * back to a fixed phrase when that comes out empty.
 */
package com.pellenex.writingprompts.time;

import android.text.format.DateUtils;

public class TimeHandler {

    //get time difference
    public String getTimeDifference(long negatedTimeInMillis) {
        String timeDiff = "";
        // Timestamps arrive negated, so -5000 becomes 5000 ms after the epoch before it is
        // formatted.
        long previousDate = negatedTimeInMillis * -1;

        long now = System.currentTimeMillis();
        CharSequence ago =
                DateUtils.getRelativeTimeSpanString(previousDate, now, 0L);

        timeDiff = ago.toString();
        if (!timeDiff.equals("")) {
            return timeDiff;
        } else {
            return "some time ago";
        }

    }
}
