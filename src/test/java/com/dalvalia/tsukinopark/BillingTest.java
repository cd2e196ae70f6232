/*
 * Tests the activity's in-app billing calls against two stores, checking what each call returns
 * and the callback lines printed once the app settles. Each test starts with the CatalogueStore
 * bound at launch, which answers every buy as cancelled. paid() binds a PaidStore that has its own
 * RSA key and rebuilds the BillingHelper with that key, so purchases the test signs over their own
 * data verify and purchases signed over other data do not. Purchases reach the activity through
 * getPurchases on restore, or through onActivityResult, which the tests call themselves with the
 * store's signed data.
 */
package com.dalvalia.tsukinopark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import com.dalvalia.tsukinopark.billing.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import stubs.CatalogueStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends ActivityTestBase {

    /** A store where everyone has paid: test code alone, with its own key. */
    static class PaidStore extends CatalogueStore {
        /**
         * Each store makes a fresh key pair, so a signature only verifies against the public key
         * of the same PaidStore that paid() hands to BillingHelper.
         */
        final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();

        /**
         * Files.readAllLines resolves this path against the working directory, so the tests must
         * run from the directory that holds stubs/.
         */
        PaidStore() throws Exception {
            super("stubs/catalogue.tsv");
        }

        String publicKey() {
            return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        }

        /** Holds a purchase of the product; a forged one is signed for other data. */
        String[] own(String productId, String token, boolean forged) throws Exception {
            // The token is both the order id suffix and the purchaseToken, and it keys the
            // purchases map, so consumePurchase with the same token removes exactly this purchase;
            // receipt() relies on this field order.
            String json = "{\"orderId\":\"order." + token + "\",\"packageName\":\"com.dalvalia.tsukiutaproject\","
                    + "\"productId\":\"" + productId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                    + "\"developerPayload\":\"payload\",\"purchaseToken\":\"" + token + "\"}";
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            // A forged purchase is signed over the JSON plus a trailing blank, so the data stays
            // well formed but its signature fails against the JSON that is served.
            signature.update((forged ? json + " " : json).getBytes("UTF-8"));
            String[] purchase = { json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP) };
            // Held purchases are served by getPurchases and removed by consumePurchase; owning the
            // same token twice replaces the first purchase.
            purchases.put(token, purchase);
            return purchase;
        }

        /**
         * Answers success with an immutable pending intent for an empty Intent, so the buy flow
         * starts but nothing answers; the tests deliver the result through onActivityResult.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            response.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return response;
        }
    }

    /**
     * Expected receipt text: each JSON value in field order followed by ", ", with callers
     * appending the signature; for token t1 it starts "order.t1, " and ends "payload, t1, ".
     */
    static String receipt(String token, String productId) {
        return "order." + token + ", com.dalvalia.tsukiutaproject, " + productId
                + ", 1700000000000, 0, payload, " + token + ", ";
    }

    /** Sets billing up against the paid store with its key, as SetupIabHelper does with the app's. */
    PaidStore paid() throws Exception {
        PaidStore store = new PaidStore();
        // Binding comes before startSetup, because setup binds the billing service and must find
        // this store rather than the catalogue one.
        TsukinoParkStart.bindStore(store);
        activity.billingHelper = new BillingHelper(activity, store.publicKey());
        activity.billingHelper.startSetup(new SetupFinishedListener(activity));
        // Discards the setup callback so each test's assertions see only its own output.
        printed();
        return store;
    }

    void registerCatalogue() {
        for (String id : new String[] { "coin_100", "coin_500", "coin_1200", "ticket_1", "ticket_5", "costume_moon",
                "costume_star", "stage_lake", "stage_hill", "song_pack_1", "song_pack_2", "song_pack_3" }) {
            // Coin ids are registered with 1 and all others with 0; the tests consume coin_100,
            // and BeginConsumeProduct refuses ticket_1 as non-consumable.
            activity.RegisterProductInfo(id, 1, id.startsWith("coin") ? 1 : 0);
        }
    }

    @Test
    public void setsUp() throws Exception {
        assertFalse(activity.IsConnect());
        assertTrue(activity.SetupIabHelper());
        assertEquals("OnReceivePurchasingStatusResult(true)\n", printed());
        assertTrue(activity.IsConnect());
    }

    @Test
    public void listsProductsInBatches() throws Exception {
        activity.SetupIabHelper();
        registerCatalogue();
        activity.RegisterProductInfo("unknown_item", 1, 1);
        printed();
        assertTrue(activity.BeginGetProductList());
        assertEquals("OnReceiveGetProductListResult(true)\n", printed());
        // Twelve catalogue ids plus unknown_item make 13 registered products, even though the
        // store returns no details for unknown_item.
        assertEquals(13, activity.productCount);
        assertTrue(activity.HasProduct("song_pack_3"));
        assertFalse(activity.HasProduct("unknown_item"));
        assertEquals("Moon Costume", activity.GetProductName("costume_moon"));
        assertEquals("", activity.GetProductName("unknown_item"));
        assertEquals("$0.99", activity.GetPriceString("ticket_1"));
        assertEquals(2, activity.GetCurrencyType("coin_100"));
        assertEquals(1, activity.GetCurrencyType("ticket_1"));
        assertEquals(3, activity.GetCurrencyType("costume_moon"));
        assertEquals(5, activity.GetCurrencyType("stage_lake"));
        assertEquals(0, activity.GetCurrencyType("unknown_item"));
        // Listing products restores nothing, so nothing counts as bought yet.
        assertFalse(activity.IsBoughtItem("coin_100"));
    }

    @Test
    public void restoresOnlyVerifiedReceipts() throws Exception {
        PaidStore store = paid();
        for (String id : new String[] { "costume_moon", "costume_star", "ticket_1" }) {
            activity.RegisterProductInfo(id, 1, 0);
        }
        String[] moon = store.own("costume_moon", "t1", false);
        store.own("costume_star", "t2", true);
        // Both purchases come back from getPurchases, but only t1's verified receipt is reported.
        assertTrue(activity.BeginRestoreReceiptList());
        assertEquals("OnReceiveRestoreReceipt(" + receipt("t1", "costume_moon") + moon[1] + ")\n"
                + "OnReceiveRestoreReceiptListResult(true)\n", printed());
        assertTrue(activity.ownedProducts.containsKey("costume_moon"));
        assertFalse("forged signature", activity.ownedProducts.containsKey("costume_star"));
    }

    @Test
    public void buysAndConsumes() throws Exception {
        activity.SetupIabHelper();
        registerCatalogue();
        printed();
        assertTrue(activity.BeginBuyProduct("coin_100", "payload"));
        // The unpaid store answers the buy with response 1; the call still returns true and
        // reports result 2 with every receipt field empty.
        assertEquals("unpaid store: cancelled", "OnReceiveBuyProductResult(2, , , , , , , , )\n", printed());

        PaidStore store = paid();
        assertTrue(activity.BeginBuyProduct("coin_100", "payload"));
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The purchase is held only after the buy starts, so the store keeps t3 for the consume
        // below.
        String[] purchase = store.own("coin_100", "t3", false);
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals("OnReceiveBuyProductResult(1, " + receipt("t3", "coin_100") + purchase[1] + ")\n", printed());

        assertTrue(activity.BeginConsumeProduct("coin_100"));
        assertEquals("OnReceiveConsumeProductResult(true)\n", printed());
        assertTrue(activity.BeginConsumeProduct("coin_100"));
        // The first consume removed t3 from the store, so the second one gets response 8 and
        // fails.
        assertEquals("no longer owned", "OnReceiveConsumeProductResult(false)\n", printed());

        activity.BeginBuyProduct("coin_500", "payload");
        String[] forged = store.own("coin_500", "t4", true);
        // Reuses the same result intent, swapping only the data and signature; RESPONSE_CODE 0
        // stays.
        data.putExtra("INAPP_PURCHASE_DATA", forged[0]).putExtra("INAPP_DATA_SIGNATURE", forged[1]);
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals("OnReceiveBuyProductResult(3, , , , , , , , )\n", printed());
        assertFalse(activity.ownedProducts.containsKey("coin_500"));
    }

    @Test
    public void refusesWithoutNetworkConnectionOrProduct() throws Exception {
        registerCatalogue();
        assertFalse(activity.BeginGetProductList());
        assertFalse(activity.BeginRestoreReceiptList());
        assertFalse(activity.BeginBuyProduct("coin_100", "payload"));
        // Before setup, BeginBuyProduct returns false and prints nothing; the other two also print
        // their false results.
        assertEquals("OnReceiveGetProductListResult(false)\nOnReceiveRestoreReceiptListResult(false)\n", printed());

        PaidStore store = paid();
        store.own("ticket_1", "t5", false);
        activity.BeginRestoreReceiptList();
        printed();
        assertFalse("unregistered", activity.BeginBuyProduct("unknown_item", "payload"));
        // ticket_1 was restored as owned, so the refusal comes from how it is registered, not from
        // ownership.
        assertFalse("non-consumable", activity.BeginConsumeProduct("ticket_1"));
        assertFalse("not owned", activity.BeginConsumeProduct("coin_100"));

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, the list call returns true but its printed result is false,
        // while setup fails outright.
        assertTrue(activity.BeginGetProductList());
        assertFalse(activity.SetupIabHelper());
        assertEquals("OnReceiveGetProductListResult(false)\nOnReceivePurchasingStatusResult(false)\n", printed());
    }
}
