package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/** Stand-in for Facebook app events' AppEventsLogger: logs what it is given. */
public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
