/*
 * One product's details parsed from a DETAILS_LIST entry of queryInventory, kept in Inventory by
 * product id.
 */
package com.dalvalia.tsukinopark.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's JSON gives them.
 */
public class SkuDetails {
    final String productId;
    final String title;
    final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required and its absence throws JSONException; title and price default to
        // an empty string.
        productId = o.getString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
