package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient. It connects at once,
 * finds every asked product, and answers every purchase unpaid (user cancelled, no purchase).
 * Only a test's own call to {@link #setNextPurchasePaid(boolean)} makes the next purchase paid;
 * a paid purchase stays owned until it is consumed. Callbacks arrive on the main thread.
 */
public class BillingClient {

    private static boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private final List<Purchase> owned = new ArrayList<>();
    private int state;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** For tests only: the next purchase is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** 0 disconnected, 1 connecting, 2 connected */
    public int getConnectionState() {
        return state;
    }

    public void endConnection() {
        // Sets 0 (disconnected); the real client goes to its closed state, 3, and cannot be
        // connected again, while this one can be restarted.
        state = 0;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        state = 1;
        handler.post(() -> {
            state = 2;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    /** The paid purchases not consumed yet */
    public void queryPurchasesAsync(String type, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    /**
     * Returns OK at once and shows no purchase screen; the outcome arrives later through the
     * listener, and each launch clears the paid flag.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (paid) {
            final Purchase purchase = new Purchase(params.skuDetails.sku, UUID.randomUUID().toString(), packageName,
                    new AccountIdentifiers(params.accountId, params.profileId));
            owned.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(0, ""), java.util.Collections.singletonList(purchase)));
        } else {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        }
        return new BillingResult(0, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean found = false;
        for (int i = owned.size() - 1; i >= 0; i--) {
            if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(i);
                found = true;
            }
        }
        final BillingResult result = found ? new BillingResult(0, "") : new BillingResult(8, "Item not owned");
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases, where the real
         * Builder.build throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
