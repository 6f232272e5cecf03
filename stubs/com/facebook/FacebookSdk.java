package com.facebook;

import android.app.Application;
import android.util.Log;

/** Stand-in for the Facebook SDK's entry point: it only notes that it was started. */
public class FacebookSdk {
    public static void sdkInitialize(Application application) {
        Log.i("FacebookSdk", "sdkInitialize " + application.getPackageName());
    }
}
