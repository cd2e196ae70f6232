/*
 * Maps the outcome of a purchase flow onto OnReceiveBuyProductResult. A failure reports a pending
 * or failed status with blank receipt fields. A success reports the full receipt only when it
 * matches the product being bought, and currentProductId is cleared afterwards on every path.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Purchase;
import com.dalvalia.tsukinopark.billing.PurchaseListener;

class PurchaseFinishedListener implements PurchaseListener {
    final TsukinoParkActivity activity;

    PurchaseFinishedListener(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        if (result.isFailure()) {
            // When billingHelper's last response code is 1, the failure is reported as
            // resultPending with no complaint. Every other failure is logged through complain and
            // reported as resultFailed.
            if (activity.billingHelper.getLastResponseCode() == 1) {
                activity.OnReceiveBuyProductResult(activity.resultPending, "", "", "", "", "", "", "", "");
            } else {
                activity.complain("Error purchasing: " + result);
                activity.OnReceiveBuyProductResult(activity.resultFailed, "", "", "", "", "", "", "", "");
            }
        } else {
            activity.complain("Purchase successful.");
            // A successful purchase of a product other than currentProductId produces no buy
            // result at all, although complain still runs.
            if (info.getProductId().equals(activity.currentProductId)) {
                activity.ownedProducts.put(activity.currentProductId, info);
                activity.OnReceiveBuyProductResult(activity.resultSuccess,
                        info.getOrderId(),
                        info.getPackageName(),
                        info.getProductId(),
                        Long.toString(info.getPurchaseTime()),
                        info.getPurchaseState(),
                        info.getDeveloperPayload(),
                        info.getToken(),
                        info.getSignature()
                );
            }
        }
        activity.currentProductId = "";
    }
}
