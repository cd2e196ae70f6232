/*
 * Receives an inventory query's result together with the inventory read.
 */
package com.dalvalia.tsukinopark.billing;

public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
