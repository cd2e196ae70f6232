/*
 * Receives a consume's outcome on the UI thread, from ConsumeTask.
 */
package com.dalvalia.tsukinopark.billing;

public interface ConsumeListener {
    void onConsumeFinished(Purchase info, BillingResult result);
}
