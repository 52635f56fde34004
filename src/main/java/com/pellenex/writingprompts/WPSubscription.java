package com.pellenex.writingprompts;

/*
The billing purchase stored under Users/<uid>/subs/sub1. Only its purchase time is read.
 */
public class WPSubscription {
    long purchaseTime;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public WPSubscription() {
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
