package c.b.a.e.a.a;

import android.content.Context;

/** Stand-in for Play In-App Review's ReviewManagerFactory (minified names). */
public class d_2 {
    /** create */
    public static c_2 a(Context context) {
        return new c.b.a.e.a.a.g.a_2(context);
    }
}
