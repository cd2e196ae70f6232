/*
 * Carries one inventory query outcome from InventoryRefreshTask to the activity's
 * productListListener. The listener is read when run, not when created, so a result that arrives
 * after the listener is set to null is dropped.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;

class InventoryResultDelivery implements Runnable {
    final InventoryRefreshTask parent;

    final BillingResult result;
    final Inventory inventory;

    InventoryResultDelivery(InventoryRefreshTask parent, BillingResult result, Inventory inventory) {
        this.parent = parent;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        if (parent.activity.productListListener != null) {
            parent.activity.productListListener.onQueryInventoryFinished(result, inventory);
        }
    }
}
