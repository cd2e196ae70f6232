/*
 * Holds one purchase parsed from the store's JSON, along with the signature BillingHelper checked
 * against that JSON. BillingHelper builds one only after verify passes, and ConsumeTask consumes
 * it by its token.
 */
package com.dalvalia.tsukinopark.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's JSON gives it, with the store's signature over that JSON.
 */
public class Purchase {
    final String orderId;
    final String packageName;
    final String productId;
    final long purchaseTime;
    /**
     * Read with optString, so a numeric state comes back as its decimal text.
     */
    final String purchaseState;
    final String developerPayload;
    final String token;
    final String signature;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // productId is required: getString throws JSONException when it is missing, which the
        // helper reports as -1002, while the other fields fall back to "" or 0.
        productId = o.getString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optString("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Taken from purchaseToken; ConsumeTask sends it to consume the purchase.
        token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
