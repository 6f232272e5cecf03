package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play Billing's Purchase. */
public class Purchase {
    private final String sku;
    private final String token;
    private final String packageName;
    private final AccountIdentifiers identifiers;

    Purchase(String sku, String token, String packageName, AccountIdentifiers identifiers) {
        this.sku = sku;
        this.token = token;
        this.packageName = packageName;
        this.identifiers = identifiers;
    }

    /** 1 = purchased */
    public int getPurchaseState() {
        // Always 1 here; the real Purchase can also give 2, pending, or 0.
        return 1;
    }

    public String getPurchaseToken() {
        return token;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getPackageName() {
        return packageName;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return identifiers;
    }
}
