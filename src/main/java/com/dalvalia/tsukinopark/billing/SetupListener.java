/*
 * Told whether billing setup succeeded, after binding or when binding fails.
 */
package com.dalvalia.tsukinopark.billing;

public interface SetupListener {
    void onSetupFinished(BillingResult result);
}
