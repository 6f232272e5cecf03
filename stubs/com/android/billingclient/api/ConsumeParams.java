package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeParams (minified member names). */
public class ConsumeParams {
    String purchaseToken;

    /** newBuilder */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        /** setPurchaseToken */
        public Builder b(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public ConsumeParams a() {
            return params;
        }
    }
}
