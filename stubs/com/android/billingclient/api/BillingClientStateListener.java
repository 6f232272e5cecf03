package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener (minified member names). */
public interface BillingClientStateListener {
    /** onBillingServiceDisconnected */
    void a();

    /** onBillingSetupFinished */
    void b(BillingResult billingResult);
}
