/*
 * Checked exception that carries only an optional message and no billing result.
 */
package com.dalvalia.tsukinopark.billing;

public class BillingSimpleException extends Exception {
    public BillingSimpleException() {
    }

    public BillingSimpleException(String message) {
        super(message);
    }
}
