/*
 * Receives a purchase flow's outcome; info is null unless the result succeeded.
 */
package com.dalvalia.tsukinopark.billing;

public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase info);
}
