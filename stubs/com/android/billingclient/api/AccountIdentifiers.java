package com.android.billingclient.api;

/** Stand-in for Google Play Billing's AccountIdentifiers (minified member names). */
public class AccountIdentifiers {
    private final String accountId;
    private final String profileId;

    AccountIdentifiers(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    /** getObfuscatedProfileId: the order number put in with BillingFlowParams.Builder.c */
    public String a() {
        return profileId;
    }

    /** getObfuscatedAccountId */
    public String b() {
        return accountId;
    }
}
