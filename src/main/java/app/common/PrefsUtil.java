/*
 * Splits preference access by type. Booleans and strings go to LocalStore, while ints and longs
 * are read and written directly in "gowan_commonsdk_sp" with commit, so each of those writes
 * finishes before the call returns. The put method picks the writer from the value's runtime type.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.activation.LocalStore;

/**
 * Preferences in LocalStore's file: booleans and strings go through LocalStore, ints and longs
 * are kept beside them.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gowan_commonsdk_sp", 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return LocalStore.getBooleanPref(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        LocalStore.putBooleanPref(context, key, value);
    }

    public static String getString(Context context, String key) {
        return LocalStore.getStringPref(context, key);
    }

    public static void saveString(Context context, String key, String value) {
        LocalStore.putStringPref(context, key, value);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and no value look the same.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes on the calling thread, and its boolean result is dropped.
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * The same as putInt; both names write the same entry.
     */
    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Any other type, including null, is stored as its String.valueOf text, so null is saved as
     * "null", and a Short or a Float becomes text rather than a number.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(context, key, (Long) value);
        } else {
            saveString(context, key, String.valueOf(value));
        }
    }
}
