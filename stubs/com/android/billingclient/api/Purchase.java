package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play Billing's Purchase (minified member names). */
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

    /** getPurchaseState: 1 = purchased */
    public int d() {
        return 1;
    }

    /** getPurchaseToken */
    public String e() {
        return token;
    }

    /** getSkus */
    public List<String> g() {
        return Collections.singletonList(sku);
    }

    /** getPackageName */
    public String c() {
        return packageName;
    }

    /** getAccountIdentifiers */
    public AccountIdentifiers a() {
        return identifiers;
    }
}
