package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingFlowParams. */
public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;
    String profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        /**
         * Unlike Play Billing, builds without SkuDetails instead of throwing.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
