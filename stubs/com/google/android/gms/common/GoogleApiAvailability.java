package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' GoogleApiAvailability: the stand-in services are there. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 = success */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
