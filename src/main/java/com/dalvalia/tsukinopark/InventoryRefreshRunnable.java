package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingException;
import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;

import java.util.List;

/**
 * Runs on a background thread because queryInventory blocks while querying the server.
 */
class InventoryRefreshRunnable implements Runnable {

	final TsukinoParkActivity activity;
	final List<String> productIds;
	InventoryRefreshRunnable(TsukinoParkActivity a, List<String> p ) {
		activity = a;
		productIds = p;
	}
	@Override
	public void run() {
		// updates current inventory by querying the server and fires a notification on completion
		BillingResult			result = new BillingResult( 0, "Inventory refresh successful." );
		Inventory				inventory = null;
		try {
			inventory = activity.billingHelper.queryInventory(true, productIds);
		} catch (BillingException e) {
			result = e.getResult();
		} catch (RuntimeException e ) {
			// Any other runtime failure becomes code -1000, and inventory stays null.
			result = new BillingResult(-1000, "Unknown Error");
		}
		// Hands the result to the main thread so listeners never run on this thread.
		activity.uiHandler.post( new InventoryResultRunnable( this, result, inventory ) );
	}
}
