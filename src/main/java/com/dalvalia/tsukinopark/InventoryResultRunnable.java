/*
 * Carries an inventory query's outcome back to the UI thread. There, run hands the result and the
 * inventory (null after a failed query) to the activity's restoreReceiptsListener when
 * productListListener is set.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;

class InventoryResultRunnable implements Runnable {
	
	final InventoryRefreshRunnable refreshTask;
	final BillingResult result;
	final Inventory inventory;
	
	InventoryResultRunnable(InventoryRefreshRunnable task, BillingResult r, Inventory i ) {
		refreshTask = task;
		result = r;
		inventory = i;
	}
	
	@Override
	public void run() {
		if (refreshTask.activity.productListListener != null) {
			refreshTask.activity.restoreReceiptsListener.onQueryInventoryFinished( result, inventory );
		}
	}
}
