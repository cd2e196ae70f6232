/*
 * Queries the billing inventory for a list of product ids and hands the outcome back to the
 * listener side. run makes the queryInventory call and turns any failure into a BillingResult. It
 * then posts an InventoryResultDelivery through the activity's uiHandler, which calls the listener
 * there.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingException;
import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;
import java.util.List;

class InventoryRefreshTask implements Runnable {
    final TsukinoParkActivity activity;
    final List<String> productIds;

    InventoryRefreshTask( TsukinoParkActivity activity, List<String> productIds) {
        this.activity = activity;
        this.productIds = productIds;
    }

    @Override
    public void run() {
        Inventory inventory = null;
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        try {
            inventory = activity.billingHelper.queryInventory(true, productIds);
        } catch (BillingException e) {
            result = e.getResult();
        } catch (RuntimeException e) {
            // Unexpected runtime errors are reported with code -1000. Inventory stays null on both
            // failure paths.
            result = new BillingResult(-1000, "Unknown Error");
        }
        activity.uiHandler.post(new InventoryResultDelivery(this, result, inventory));
    }
}
