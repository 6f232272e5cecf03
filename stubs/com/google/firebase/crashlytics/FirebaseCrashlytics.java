package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics: it logs (tag "FirebaseCrashlytics") what it is given and sends nothing. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseCrashlytics", "collection enabled " + enabled);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
