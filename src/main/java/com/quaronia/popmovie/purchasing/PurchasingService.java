/*
 * Holds the value type for a store purchase result: whether the item was bought, and when, in
 * epoch milliseconds.
 */
package com.quaronia.popmovie.purchasing;

public class PurchasingService {

    /**
     * What the store answered to a purchase.
     */
    public static class PurchaseResponse {

        public final boolean purchased;
        public final long purchaseTime;

        public PurchaseResponse(boolean purchased, long purchaseTime) {
            this.purchased = purchased;
            this.purchaseTime = purchaseTime;
        }
    }
}
