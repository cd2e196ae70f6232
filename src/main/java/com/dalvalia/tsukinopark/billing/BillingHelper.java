/*
 * Wraps the store's billing service through the binder interface it gets on binding. startSetup
 * binds, and onServiceConnected stores the service and tells the SetupListener whether in-app
 * items are supported; the other calls use that service, so they belong after a successful setup
 * and before dispose. A purchase runs in two halves: launchPurchaseFlow starts the store's screen
 * under a request code, and the activity must pass its result to handleActivityResult, which
 * checks and reports it. Store calls record their code in lastResponseCode, and the helper's own
 * failures use negative codes.
 */
package com.dalvalia.tsukinopark.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, inventory, purchase flow and
 * consumption. A purchase is taken as bought only when the store's signature over its JSON verifies
 * against the public key handed in.
 */
public class BillingHelper implements ServiceConnection {
    /**
     * Billing API version sent with each service call.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE = "inapp";

    final Context context;
    final String publicKey;
    /**
     * Bound to the main looper so ConsumeTask can post results to the UI thread from its
     * background thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose.
     */
    IInAppBillingService service = null;
    /**
     * Whether bindService accepted the request, so dispose unbinds only then.
     */
    boolean bound = false;
    boolean debugLogging = false;
    SetupListener setupListener = null;
    PurchaseListener purchaseListener = null;
    /**
     * Matched in handleActivityResult to tell this flow's result from other activity results.
     */
    int purchaseRequestCode = 0;
    /**
     * Last store code or helper failure code; 0 means success.
     */
    int lastResponseCode = 0;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }

    /** Binds the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(SetupListener listener) {
        setupListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, aimed at the store app's service.
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // When binding is refused no connection callback follows, so the listener hears now, with
        // response 3.
        if (!bound) {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        try {
            // Asks whether version 3 in-app items are supported for this package; 0 means yes.
            lastResponseCode = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
        } catch (RemoteException e) {
            // -1001 marks a remote failure here and in the other calls.
            lastResponseCode = -1001;
        }
        log("Billing support response: " + lastResponseCode);
        // Runs again if the service reconnects after a disconnect, reporting to the same listener.
        setupListener.onSetupFinished(new BillingResult(lastResponseCode,
                lastResponseCode == 0 ? "Setup successful." : "In-app billing is not supported."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void dispose() {
        if (bound) {
            // Unbinding only when bound avoids unbindService's error for a connection it does not
            // hold.
            context.unbindService(this);
            bound = false;
        }
        service = null;
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    /** Blocks while the store answers: the owned purchases and, when asked, the given products' details. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> productIds) throws BillingException {
        // The binder calls run on the caller's thread, blocking until the store replies.
        Inventory inventory = new Inventory();
        String packageName = context.getPackageName();
        try {
            Bundle owned = checked(service.getPurchases(API_VERSION, packageName, ITEM_TYPE, null));
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // data and signatures are parallel lists: entry i of one is signed by entry i of the
            // other.
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is logged and left out, so hasPurchase reports
                // false for it; two entries with one product id keep the later.
                if (verify(data.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    inventory.purchases.put(purchase.getProductId(), purchase);
                } else {
                    log("Purchase signature verification failed: " + data.get(i));
                }
            }
            // Details are fetched only when asked and some ids are given; otherwise skuDetails
            // stays empty.
            if (querySkuDetails && productIds != null && !productIds.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIds));
                Bundle details = checked(service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE, query));
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails product = new SkuDetails(json);
                    inventory.skuDetails.put(product.getProductId(), product);
                }
            }
        } catch (RemoteException e) {
            // Binder and parse failures become BillingException with -1001 and -1002; a nonzero
            // store code is thrown by checked.
            throw new BillingException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new BillingException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    Bundle checked(Bundle response) throws BillingException {
        // Records the bundle's RESPONSE_CODE and throws it when not 0, so queryInventory stops at
        // the first failed call; a bundle without the key reads as 0 and passes.
        lastResponseCode = response.getInt("RESPONSE_CODE");
        if (lastResponseCode != 0) {
            throw new BillingException(lastResponseCode, "Error refreshing inventory.");
        }
        return response;
    }

    /** Starts the store's buy screen for the request code; a refusal reaches the listener at once. */
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
            PurchaseListener listener, String payload) {
        // Stored before the call so handleActivityResult can match and report this flow's result.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE, payload);
            lastResponseCode = buy.getInt("RESPONSE_CODE");
            // A nonzero code is reported here with a null purchase, and no screen starts.
            if (lastResponseCode != 0) {
                listener.onPurchaseFinished(new BillingResult(lastResponseCode, "Unable to buy item."), null);
                return;
            }
            PendingIntent intent = buy.getParcelable("BUY_INTENT");
            // The result comes back to the activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // -1004 covers both a binder failure and an intent that could not be sent.
            lastResponseCode = -1004;
            listener.onPurchaseFinished(new BillingResult(lastResponseCode, "Failed to send intent."), null);
        }
    }

    /** Takes the result of the purchase flow's request code; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        // No data counts as 1, the user-cancel code; data without RESPONSE_CODE reads as 0. A
        // non-OK result with 0 also becomes 1, so RESULT_CANCELED with 0 gives 1, while RESULT_OK
        // with 0 goes on to verification.
        int response = data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK && response == 0) {
            // The user left the store's screen.
            response = 1;
        }
        lastResponseCode = response;
        if (response != 0) {
            purchaseListener.onPurchaseFinished(new BillingResult(response, "Purchase not completed."), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // An unverified purchase is reported as -1003 with no Purchase, even though the store
        // answered 0.
        if (!verify(json, signature)) {
            purchaseListener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed."), null);
            return true;
        }
        Purchase purchase;
        try {
            // Parsed only after verification; JSON without productId fails here with -1002.
            purchase = new Purchase(json, signature);
        } catch (JSONException e) {
            purchaseListener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            return true;
        }
        purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
        return true;
    }

    /** Consumes on a background thread; the listener hears on the UI thread. */
    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        // Each call starts its own thread; the listener hears later on the UI thread through
        // uiHandler.
        new Thread(new ConsumeTask(this, purchase, listener)).start();
    }

    boolean verify(String signedData, String signature) {
        // An empty key, data or signature fails without trying the check.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // The key is Base64 X.509 encoded RSA; SHA1withRSA is checked over the UTF-8 bytes of
            // the JSON exactly as received.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            check.update(signedData.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log("Signature check failed: " + e);
            return false;
        }
    }
}
