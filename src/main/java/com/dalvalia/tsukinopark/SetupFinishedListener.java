/*
 * Reports the in-app billing setup outcome to the activity. A failed result is logged and reported
 * as false, and connected is left unchanged. Success reports true and then marks the activity
 * connected.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.SetupListener;

class SetupFinishedListener implements SetupListener {
    final TsukinoParkActivity activity;

    SetupFinishedListener(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if ( !result.isSuccess()) {
            activity.complain("Problem setting up in-app billing: " + result);
            activity.OnReceivePurchasingStatusResult(false);
            return;
        }
        activity.OnReceivePurchasingStatusResult(true);
        activity.connected = true;
    }
}
