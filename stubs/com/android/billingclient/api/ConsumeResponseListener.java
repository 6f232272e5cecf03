package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeResponseListener. */
public interface ConsumeResponseListener {
    void a(BillingResult billingResult, String purchaseToken);
}
