package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising-id client. There is no Play services here: ad
 * tracking is always limited and there is no id.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public boolean isLimitAdTrackingEnabled() {
            return true;
        }

        public String getId() {
            return null;
        }
    }
}
