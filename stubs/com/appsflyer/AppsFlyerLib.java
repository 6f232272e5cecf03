package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/** Stand-in for AppsFlyer's AppsFlyerLib: it logs (tag "AppsFlyerLib") what it is given and sends nothing. */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void waitForCustomerUserId(boolean wait) {
        Log.i(TAG, "waitForCustomerUserId " + wait);
    }

    /**
     * The listener is dropped, so no conversion callback ever runs, unlike AppsFlyer.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.i(TAG, "start " + devKey);
        // Succeeds at once with nothing sent.
        listener.onSuccess();
    }

    public void setCustomerIdAndLogSession(String customerId, Context context) {
        Log.i(TAG, "setCustomerIdAndLogSession " + customerId);
    }

    public void logEvent(Context context, String eventName, Map eventValues, AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
