package app.sdk.core;

import android.content.Context;

/**
 * The application Context, set when the SDK starts (GameSdkImpl.initApplication,
 * ActivityBridge.init) and before anything reads it.
 */
public class SdkContext {

    private static Context context;

    /**
     * Null until setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        // Only the application context is kept, so no activity is held. A null value throws
        // NullPointerException here.
        context = value.getApplicationContext();
    }
}
