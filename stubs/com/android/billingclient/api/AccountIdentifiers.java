package com.android.billingclient.api;

/** Stand-in for Google Play Billing's AccountIdentifiers. */
public class AccountIdentifiers {
    private final String accountId;
    private final String profileId;

    AccountIdentifiers(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    /** The order number put in with BillingFlowParams.Builder.setObfuscatedProfileId */
    public String getObfuscatedProfileId() {
        return profileId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }
}
