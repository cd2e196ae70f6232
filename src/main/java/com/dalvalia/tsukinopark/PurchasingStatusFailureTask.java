/*
 * Reports to the activity that the purchasing status check failed, as a Runnable that can be
 * posted elsewhere.
 */
package com.dalvalia.tsukinopark;

class PurchasingStatusFailureTask implements Runnable {
    final TsukinoParkActivity activity;

    PurchasingStatusFailureTask(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.OnReceivePurchasingStatusResult(false);
    }
}
