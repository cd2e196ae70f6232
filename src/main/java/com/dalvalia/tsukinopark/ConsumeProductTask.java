/*
 * Runnable that asks the activity's billingHelper to consume the Purchase stored in ownedProducts
 * under productId, and hands the outcome to the activity's consumeFinishedListener.
 */
package com.dalvalia.tsukinopark;

class ConsumeProductTask implements Runnable {
    final TsukinoParkActivity activity;
    final String productId;

    ConsumeProductTask(TsukinoParkActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void run() {
        activity.billingHelper.consumeAsync(
                activity.ownedProducts.get(productId),
                activity.consumeFinishedListener
        );
    }
}
