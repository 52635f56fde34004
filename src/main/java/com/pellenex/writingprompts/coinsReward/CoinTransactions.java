package com.pellenex.writingprompts.coinsReward;

/*
One coin transaction stored under Users/<uid>/coinTransactions: coins given or received for a
piece of content, and the other user's ID and name.
 */
public class CoinTransactions {
    /**
     * Negated creation time in millis, as in CoinDetailsUnderContent: TimeHandler negates it back.
     */
    long time = System.currentTimeMillis() * (-1);
    int coins;
    String transacType;
    String contentType;
    String contentID;
    String userID;
    String userName;

    public CoinTransactions() {}

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getTransacType() {
        return transacType;
    }

    public void setTransacType(String transacType) {
        this.transacType = transacType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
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
}
