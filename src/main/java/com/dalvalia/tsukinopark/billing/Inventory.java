package com.dalvalia.tsukinopark.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details from one inventory query, by product id.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public boolean hasPurchase(String productId) {
        return purchases.containsKey(productId);
    }
}
