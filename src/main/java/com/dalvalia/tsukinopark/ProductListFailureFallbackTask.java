/*
 * Runnable that reports a failed product-list fetch to the activity, so the report can be posted
 * and run later.
 */
package com.dalvalia.tsukinopark;

class ProductListFailureFallbackTask implements Runnable {
    final TsukinoParkActivity activity;

    ProductListFailureFallbackTask(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.OnReceiveGetProductListResult(false);
    }

}
