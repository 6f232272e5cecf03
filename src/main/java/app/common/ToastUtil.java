/*
 * Toasts use the application context, and a call made off the main thread is posted to the main
 * looper.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast; safe to call from any thread.
 */
public class ToastUtil {

    public static void show(final Context context, final String text) {
        // A null context or null text shows nothing.
        if (context == null || text == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Resolves the string on the caller's thread, so an unknown id throws from getString before
     * anything is posted.
     */
    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
