/*
 * Reads app settings from the manifest meta-data or, when the stored OPEN_DEBUG flag is set, from
 * LocalStore preferences with the same keys. It also reports the ALD_DEBUG flag, the app label and
 * the package name; getAppId feeds the customer id that AppInitHelper builds.
 */
package device.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.activation.LocalStore;

public class AppUtil {
    /**
     * With OPEN_DEBUG set, the app id comes from the stored preference instead of the manifest;
     * getChannelId and getGameId follow the same rule.
     */
    public static String getAppId(Context context) {
        boolean isDebug = Boolean.valueOf(LocalStore.getBooleanPref(context, "OPEN_DEBUG"));
        return isDebug ? LocalStore.getStringPref(context, "ALD_GAME_APPID") : getMetaData(context, "ALD_GAME_APPID");
    }

    public static String getChannelId(Context context) {
        boolean isDebug = Boolean.valueOf(LocalStore.getBooleanPref(context, "OPEN_DEBUG"));
        return isDebug ? LocalStore.getStringPref(context, "ALD_GAME_CHANNELID") : getMetaData(context, "ALD_GAME_CHANNELID");
    }

    /**
     * Reads the ALD_DEBUG meta-data boolean, which Bundle gives as false when the key is absent;
     * it is also false when the package lookup fails.
     */
    public static Boolean isDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getBoolean("ALD_DEBUG");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getGameId(Context context) {
        boolean isDebug = Boolean.valueOf(LocalStore.getBooleanPref(context, "OPEN_DEBUG"));
        return isDebug ? LocalStore.getStringPref(context, "ALD_GAME_GAMEID") : getMetaData(context, "ALD_GAME_GAMEID");
    }

    /**
     * Returns the loaded application label, or "" if the package is not found.
     */
    public static String getGameName(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            return pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appending to "" turns any meta-data value into text, so a missing key gives the text "null"
     * and a number gives its digits; "" comes back only when the package lookup fails.
     */
    public static String getMetaData(Context context, String metadataKey) {

        PackageManager pm = context.getPackageManager();

        String res = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return res + bundle.get(metadataKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return res;
        }
    }

    /**
     * Returns the package name from the installed application info, or null if the lookup throws.
     */
    public static String getPackageName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
