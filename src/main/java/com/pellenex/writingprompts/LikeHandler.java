/*
 * Turns like counts into short thousands figures for display.
 */
package com.pellenex.writingprompts;

public class LikeHandler {
    public static long getLikesInDecimal(long likes){
        long result;
        if (likes >= 1000){
            // Integer division drops the remainder: 1500 gives 1.
            result = likes/1000;
        }else{
            result = likes;
        }
        return result;
    }

    public static String getLikeInTextFrom(long likes){
        String result;
        if (likes >= 1000){
            // Truncates to two decimals: 1234 becomes 123, then 1.23, giving "1.23k"; 1000 gives
            // "1.0k".
            result = (likes/10)/100.0 +"k";
        }else{
            result = likes +"";
        }
        return result;
    }
}
