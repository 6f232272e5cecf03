package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingFlowParams (minified member names). */
public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;
    String profileId;

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /** setSkuDetails */
        public Builder d(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /** setObfuscatedAccountId */
        public Builder b(String accountId) {
            params.accountId = accountId;
            return this;
        }

        /** setObfuscatedProfileId */
        public Builder c(String profileId) {
            params.profileId = profileId;
            return this;
        }

        /** build */
        public BillingFlowParams a() {
            return params;
        }
    }
}
