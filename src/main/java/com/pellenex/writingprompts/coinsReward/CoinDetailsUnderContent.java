/*
 * Holds the running count of coins one user has given a piece of content, with a time stamp, in
 * bean form with a no-argument constructor for mapping.
 */
package com.pellenex.writingprompts.coinsReward;

public class CoinDetailsUnderContent     {
    /**
     * Stores the creation time as negative milliseconds, so a later time gives a smaller value.
     */
    long time = System.currentTimeMillis() * (-1);

    public CoinDetailsUnderContent() {}

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCoinsGiven() {
        return coinsGiven;
    }

    public void setCoinsGiven(int coinsGiven) {
        this.coinsGiven = coinsGiven;
    }

    int coinsGiven;



}
