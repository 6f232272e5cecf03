package c.b.a.e.a.a.g;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import c.b.a.d.g.i;
import c.b.a.e.a.a.b_2;
import c.b.a.e.a.a.c_2;

/**
 * Stand-in for Play In-App Review's FakeReviewManager (minified names): the review flow
 * completes without showing a store page.
 */
public class a_2 implements c_2 {

    public a_2(Context context) {
    }

    @Override
    public i<b_2> b() {
        return new i<b_2>(new b_2(), true);
    }

    @Override
    public i<Void> a(Activity activity, b_2 reviewInfo) {
        Log.i("PlayReview", "review flow done");
        return new i<Void>(null, true);
    }
}
