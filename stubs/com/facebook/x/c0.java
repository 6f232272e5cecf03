package com.facebook.x;

import android.app.Application;
import android.util.Log;

/** Stand-in for Facebook app events' AppEventsLogger (minified names): logs what it is given. */
public class c0 {
    /** activateApp */
    public static void a(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
