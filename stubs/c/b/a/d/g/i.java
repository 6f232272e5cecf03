package c.b.a.d.g;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task (minified names). It is created already complete, so
 * each listener runs at once.
 */
public class i<T> {
    private final T result;
    private final boolean successful;

    public i(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    /** addOnCompleteListener */
    public i<T> c(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** addOnCompleteListener(Activity, listener) */
    public i<T> b(Activity activity, d_2<T> listener) {
        return c(listener);
    }

    /** isSuccessful */
    public boolean o() {
        return successful;
    }

    /** getResult */
    public T k() {
        return result;
    }
}
