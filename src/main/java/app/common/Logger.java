/*
 * Writes debug logs to Logcat, gated by the public enabled flag, which callers can flip at run
 * time. log() uses a fixed tag and logWithTag() uses the caller's tag. Both print null as "null",
 * list arrays element by element and turn any other value into text by string concatenation.
 */
package app.common;

import android.util.Log;

import java.lang.reflect.Array;

public class Logger {
    public static boolean enabled = true;

    public static void log(Object obj) {
        if (enabled) {
            String str;
            if (obj == null) {
                str = "null";
            } else {
                Class<? extends Object> clazz = obj.getClass();
                // Arrays are read through reflection, so primitive and object arrays print their
                // contents instead of an identity hash; for example, an int array {1, 2} becomes
                // "int[] [ 1, 2 ]".
                if (clazz.isArray()) {
                    StringBuilder sb = new StringBuilder(clazz.getSimpleName());
                    sb.append(" [ ");
                    int length = Array.getLength(obj);
                    for (int i = 0; i < length; i++) {
                        if (i != 0) {
                            sb.append(", ");
                        }
                        sb.append(Array.get(obj, i));
                    }
                    sb.append(" ]");
                    str = sb.toString();
                } else {
                    // Concatenation calls the object's toString().
                    str = "" + obj;
                }
            }
            Log.d("ald_game", str);
        }

    }

    public static void logWithTag(Object obj, String tag) {
        if (enabled) {
            String str;
            if (obj == null) {
                str = "null";
            } else {
                Class<? extends Object> clazz = obj.getClass();
                // Same formatting as log(); only the tag differs.
                if (clazz.isArray()) {
                    StringBuilder sb = new StringBuilder(clazz.getSimpleName());
                    sb.append(" [ ");
                    int length = Array.getLength(obj);
                    for (int i = 0; i < length; i++) {
                        if (i != 0) {
                            sb.append(", ");
                        }
                        sb.append(Array.get(obj, i));
                    }
                    sb.append(" ]");
                    str = sb.toString();
                } else {
                    str = "" + obj;
                }
            }
            Log.d(tag, str);
        }

    }

}
