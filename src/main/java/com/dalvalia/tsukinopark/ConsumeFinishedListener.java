/*
 * Turns the billing library's consume callback into a yes/no report to the activity. A successful
 * result calls OnReceiveConsumeProductResult(true), and any other result calls it with false; the
 * consumed Purchase itself is ignored.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.ConsumeListener;
import com.dalvalia.tsukinopark.billing.Purchase;

class ConsumeFinishedListener implements ConsumeListener {
    final TsukinoParkActivity activity;

    ConsumeFinishedListener(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase info, BillingResult result) {
        if (result.isSuccess()) {
            activity.OnReceiveConsumeProductResult(true);
        } else {
            activity.OnReceiveConsumeProductResult(false);
        }
    }

}
