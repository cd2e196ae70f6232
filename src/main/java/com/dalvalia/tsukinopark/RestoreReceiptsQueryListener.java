/*
 * Handles each page of a restore-receipts inventory query. On success it stores each owned
 * purchase among the registered products in ownedProducts and replays it through
 * OnReceiveRestoreReceipt. It then requests the next page of up to 10 ids with
 * SendRestoreProductListRequest or, when none remain, reports success. Unlike the product-list
 * path, it needs no store details for a product. It shares the activity's productCount and
 * connected flag, and failures report false and clear connected.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;
import com.dalvalia.tsukinopark.billing.InventoryListener;
import com.dalvalia.tsukinopark.billing.Purchase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RestoreReceiptsQueryListener implements InventoryListener {
    final TsukinoParkActivity activity;

    RestoreReceiptsQueryListener(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        try {
            if (result.isFailure()) {
                activity.OnReceiveRestoreReceiptListResult(false);
                activity.connected = false;
            } else {
                for (Map.Entry<String, Integer> entry : activity.registeredProducts.entrySet()) {
                    String productId = entry.getKey();
                    boolean bought = inventory.hasPurchase(productId);
                    if (bought) {
                        Purchase purchase = inventory.getPurchase(productId);
                        // A product reported as bought but with no Purchase object is skipped
                        // without any report.
                        if (purchase != null) {
                            activity.ownedProducts.put(productId, purchase);
                            activity.OnReceiveRestoreReceipt(
                                    purchase.getOrderId(),
                                    purchase.getPackageName(),
                                    purchase.getProductId(),
                                    Long.toString(purchase.getPurchaseTime()),
                                    purchase.getPurchaseState(),
                                    purchase.getDeveloperPayload(),
                                    purchase.getToken(),
                                    purchase.getSignature()
                            );
                        }
                    }
                }
                // query next set of items.
                if (activity.registeredProducts.size() > activity.productCount) {
                    // Builds the next page by skipping the productCount ids already requested and
                    // taking up to 10 more, advancing productCount once per id. Example: with 12
                    // registered and productCount 10, it takes the last 2 and sets productCount to
                    // 12, so the next callback reports success. The key order must stay the same
                    // between pages.
                    int itemBufferLength = 10;
                    int count = 0;
                    int skip = activity.productCount;
                    List<String> productIdRange = new ArrayList<>();
                    for (String productId : activity.registeredProducts.keySet()) {
                        if (skip <= 0) {
                            productIdRange.add(productId);
                            activity.productCount++;
                            count++;
                            if (itemBufferLength <= count) {
                                break;
                            }
                        }
                        skip--;
                    }
                    activity.SendRestoreProductListRequest(productIdRange);
                } else {
                    activity.OnReceiveRestoreReceiptListResult(true);
                }
            }
        } catch (RuntimeException e) {
            // A runtime error anywhere above ends the restore as a failure.
            activity.OnReceiveRestoreReceiptListResult(false);
            activity.connected = false;
        }
    }
}
