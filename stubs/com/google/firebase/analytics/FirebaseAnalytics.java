package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase Analytics: it logs (tag "FirebaseAnalytics") each event and sends nothing. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent ").append(name).append(" {");
        for (String key : params.keySet()) {
            text.append(key).append('=').append(params.get(key)).append(' ');
        }
        Log.i("FirebaseAnalytics", text.append('}').toString());
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
    }
}
