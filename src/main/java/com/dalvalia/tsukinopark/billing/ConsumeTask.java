package com.dalvalia.tsukinopark.billing;

import android.os.RemoteException;

/**
 * Runs twice: first on a background thread, where it consumes the purchase and posts itself to the
 * UI thread, then there, where it reports the result.
 */
class ConsumeTask implements Runnable {
    final BillingHelper helper;
    final Purchase purchase;
    final ConsumeListener listener;
    BillingResult result = null;

    ConsumeTask(BillingHelper helper, Purchase purchase, ConsumeListener listener) {
        this.helper = helper;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (result != null) {
            listener.onConsumeFinished(purchase, result);
            return;
        }
        try {
            int response = helper.service.consumePurchase(BillingHelper.API_VERSION,
                    helper.context.getPackageName(), purchase.getToken());
            helper.lastResponseCode = response;
            result = new BillingResult(response, response == 0
                    ? "Successful consume of " + purchase.getProductId() : "Error consuming " + purchase.getProductId());
        } catch (RemoteException e) {
            result = new BillingResult(-1001, "Remote exception while consuming.");
        }
        helper.uiHandler.post(this);
    }
}
