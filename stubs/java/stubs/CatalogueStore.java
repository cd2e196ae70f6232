package stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service. It serves the products of a catalogue file
 * (product id, title and price, tab-separated, one a line) and answers unpaid: it holds no purchase
 * for anyone, a buy is answered as cancelled by the user (response 1), and consuming a token it
 * does not hold is answered as not owned (response 8).
 */
public class CatalogueStore extends IInAppBillingService.Stub {
    final Map<String, String[]> catalogue = new LinkedHashMap<>();
    /** Purchases held, by token: purchase data and signature. */
    protected final Map<String, String[]> purchases = new LinkedHashMap<>();

    public CatalogueStore(String catalogueFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogueFile), StandardCharsets.UTF_8)) {
            String[] product = line.split("\t");
            if (product.length == 3) {
                catalogue.put(product[0], product);
            }
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = catalogue.get(id);
            if (product != null) {
                Map<String, String> json = new LinkedHashMap<>();
                json.put("productId", product[0]);
                json.put("type", type);
                json.put("title", product[1]);
                json.put("price", product[2]);
                details.add(new JSONObject(json).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 1);
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? 0 : 8;
    }
}
