/*
 * Reports a failed product-list fetch to the activity when run, so the report can be posted to
 * another thread.
 */
package com.dalvalia.tsukinopark;

class ProductListFailureTask implements Runnable {
    final TsukinoParkActivity activity;

    ProductListFailureTask(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.OnReceiveGetProductListResult(false);
    }
}
