package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' GoogleApiAvailability (minified names): the stand-in services are there. */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    /** getInstance */
    public static e_2 m() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 = success */
    public int g(Context context) {
        return 0;
    }
}
