package c.b.a.d.a.a;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising-id client (AdvertisingIdClient, minified name).
 * There is no Play services here: ad tracking is always limited and there is no id.
 */
public class a_2 {

    public static Info a(Context context) {
        return new Info();
    }

    public static class Info {
        /** isLimitAdTrackingEnabled */
        public boolean b() {
            return true;
        }

        /** getId */
        public String a() {
            return null;
        }
    }
}
