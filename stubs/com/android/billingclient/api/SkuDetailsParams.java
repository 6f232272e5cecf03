package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's SkuDetailsParams (minified member names). */
public class SkuDetailsParams {
    List<String> skus;
    String type;

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /** setSkusList */
        public Builder b(List<String> skus) {
            params.skus = skus;
            return this;
        }

        /** setType */
        public Builder c(String type) {
            params.type = type;
            return this;
        }

        /** build */
        public SkuDetailsParams a() {
            return params;
        }
    }
}
