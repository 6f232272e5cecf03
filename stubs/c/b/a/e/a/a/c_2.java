package c.b.a.e.a.a;

import android.app.Activity;

import c.b.a.d.g.i;

/** Stand-in for Play In-App Review's ReviewManager (minified names). */
public interface c_2 {
    /** requestReviewFlow */
    i<b_2> b();

    /** launchReviewFlow */
    i<Void> a(Activity activity, b_2 reviewInfo);
}
