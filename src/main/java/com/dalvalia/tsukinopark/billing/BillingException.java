/*
 * Checked exception that carries a BillingResult, whose message becomes the exception message.
 * Every constructor funnels into the two-argument one, so result is always set, and getResult
 * gives callers such as InventoryRefreshTask the response code.
 */
package com.dalvalia.tsukinopark.billing;

public class BillingException extends Exception {
    BillingResult result;

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public BillingException(BillingResult r) {
        this(r, null);
    }

    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        this.result = r;
    }

    public BillingResult getResult() {
        return this.result;
    }
}
