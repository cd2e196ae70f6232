/*
 * Handles each page of a product-list inventory query. On success it walks every registered
 * product and records title, price and bought flag for each one that has store details. It stores
 * owned purchases and replays them to the activity as restored receipts. Then it either requests
 * the next page of up to 10 ids through SendGetItemRequest or, once all ids have been requested,
 * reports success. The activity's productCount is the shared count of ids already requested and
 * only grows here. Any failure reports false and clears the connected flag.
 */
package com.dalvalia.tsukinopark;

import com.dalvalia.tsukinopark.billing.BillingResult;
import com.dalvalia.tsukinopark.billing.Inventory;
import com.dalvalia.tsukinopark.billing.InventoryListener;
import com.dalvalia.tsukinopark.billing.Purchase;
import com.dalvalia.tsukinopark.billing.SkuDetails;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ProductListQueryListener implements InventoryListener {
    final TsukinoParkActivity activity;

    ProductListQueryListener(TsukinoParkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        try {
            if (result.isFailure()) {
                activity.OnReceiveGetProductListResult(false);
                activity.connected = false;
            } else {
                for (Map.Entry<String, Integer> entry : activity.registeredProducts.entrySet()) {
                    String productId = entry.getKey();
                    boolean bought = inventory.hasPurchase(productId);
                    SkuDetails details = inventory.getSkuDetails(productId);
                    // A product the store returned no details for is skipped entirely, so it gets
                    // no name, price or bought entry.
                    if (details != null) {
                        activity.productNames.put(productId, details.getTitle());
                        activity.priceStrings.put(productId, details.getPrice());
                        activity.boughtItems.put(productId, bought);
                        if (bought) {
                            Purchase purchase = inventory.getPurchase(productId);
                            // A product flagged as bought but with no Purchase object is recorded
                            // as bought, yet it is neither added to ownedProducts nor replayed.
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
                }
                // query next set of items.
                if (activity.registeredProducts.size() > activity.productCount) {
                    // Takes the next block of at most 10 ids that follow the first productCount
                    // ids in key order, and advances productCount for each id taken. Example: with
                    // 25 registered and productCount 10, it skips 10 keys, takes the next 10 and
                    // leaves productCount at 20. The next page takes 5 and reaches 25, and the
                    // call after that reports success. This relies on registeredProducts iterating
                    // in the same order on every call.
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
                    activity.SendGetItemRequest(productIdRange);
                } else {
                    activity.OnReceiveGetProductListResult(true);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime error while reading the inventory or calling the activity ends the
            // listing as a failure and marks the connection down.
            activity.OnReceiveGetProductListResult(false);
            activity.connected = false;
        }
    }
}
