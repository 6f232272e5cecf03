/*
 * Gathers device and app identifiers for the SDK: MAC address, Android ID, advertising id, a
 * hashed customer id, screen size and model, plus root and emulator checks. The advertising id and
 * customer id are cached in static fields. initAdvertisingId is the only writer of the advertising
 * id, and it runs its lookup on the shared TaskExecutor when called from the main thread. MAC
 * lookups choose a source by API level and fall back through the network interfaces and the sysfs
 * address file. collectInfo runs the advertising id lookup, the hash-and-save step and the
 * customer id step in that order.
 */
package device.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.common.PermissionUtil;
import app.executor.TaskExecutor;
import app.identity.IdentityHolder;
import app.log.AldLog;
import app.sdk.core.SdkConfig;
import app.storage.SaveDataStore;
import app.game.sdk.core.common.crypto.ParamUtil;
import device.info.root.RootChecker;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class AppInitHelper {

    /**
     * Cached result of getCustomerId; once it is non-empty it is returned without being
     * recomputed.
     */
    private static String uniqueId;

    /**
     * Reads the whole stream as UTF-8 text in 2048-char chunks and closes it even if reading
     * fails; a null stream yields the text "No Contents" instead of an error.
     */
    private static String readStream(InputStream in) throws IOException {
        if (in != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return writer.toString();
        }
        return "No Contents";
    }

    /**
     * Turns Wi-Fi on while it reads the kernel's wlan0 address file, then restores the earlier
     * on/off state in the finally block; read errors propagate to the caller.
     */
    private static String readSysMac(WifiManager wmgr) throws IOException {
        int wifiState = wmgr.getWifiState();
        wmgr.setWifiEnabled(true);

        try {
            // Instantiate a file input stream from /sys/class/net/wlan0/address.
            File wlanAddrFile = new File("/sys/class/net/wlan0/address");
            FileInputStream fstream = new FileInputStream(wlanAddrFile);

            // Read the contents from the address class.
            String str = readStream(fstream);
            fstream.close();
            return str;
        } finally {
            // Restore the original WiFi status, also when the read fails.
            wmgr.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);
        }
    }

    /**
     * Scans the network interfaces for wlan0 and formats its hardware address. Returns "" when
     * wlan0 has no address, and null when wlan0 is absent or the scan throws; getWifiMac takes
     * null as the cue to try the sysfs file.
     */
    @SuppressLint("NewApi")
    private static String getWlanMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface
                    .getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();

                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a negative byte as its unsigned value, so bytes {0x0A,
                        // (byte)0xA1} build "0A:A1:" before the trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        return null;
    }

    /**
     * When the connection info reports exactly this default address, the real one comes from the
     * wlan0 interface or else the sysfs file, and the default is kept if both throw. Any other
     * non-null reported address is returned as is, and "" is returned when there is no connection
     * info or it reports null.
     */
    public static String getWifiMac(Context context) {
        String macSerial = "02:00:00:00:00:00";

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();

        // Check whether the MAC has the value.
        if (wifiInfo != null
                && macSerial.equals(wifiInfo.getMacAddress())) {
            try {
                String result = getWlanMacAddress();
                macSerial = result != null ? result : readSysMac(wifiMan);
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
        } else if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            macSerial = wifiInfo.getMacAddress();
        } else {
            macSerial = "";
        }
        return macSerial;
    }

    /**
     * Returns the secure ANDROID_ID setting, the literal text "null" when the setting is unset, or
     * "" if the lookup throws.
     */
    public static String getAndroidId(Context ctx) {
        String devid = "";
        try {
            String ANDROID_ID = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (ANDROID_ID != null) {
                devid = ANDROID_ID;
            } else {
                devid = "null";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return devid;
    }


    /**
     * Builds "aldgame" followed by thirteen digits, one per build field, each being that field's
     * length mod 10. For example, a 7-letter BRAND adds 7 and a 12-letter MODEL adds 2, so the
     * result is fixed for a given build.
     */
    private static String buildDeviceFingerprint(Context context) {
        String fingerprint;

        fingerprint = "aldgame"
                + (int) (Build.BOARD.length() % 10) + (int) (Build.BRAND.length() % 10)
                + (int) (Build.CPU_ABI.length() % 10) + (int) (Build.DEVICE.length() % 10)
                + (int) (Build.DISPLAY.length() % 10) + (int) (Build.HOST.length() % 10)
                + (int) (Build.ID.length() % 10) + (int) (Build.MANUFACTURER.length() % 10)
                + (int) (Build.MODEL.length() % 10) + (int) (Build.PRODUCT.length() % 10)
                + (int) (Build.TAGS.length() % 10) + (int) (Build.TYPE.length() % 10)
                + (int) (Build.USER.length() % 10);

        return fingerprint;
    }

    /**
     * Computes "<app id>.<hash of package name + ANDROID_ID>" once and caches it in uniqueId; an
     * empty cached value makes the next call compute it again.
     */
    public static String getCustomerId(Context context) {
        if(!android.text.TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }
        uniqueId = AppUtil.getAppId(context) + "." + ParamUtil.hash(context.getPackageName() + getAndroidId(context));
        if (uniqueId == null) {
            uniqueId = "";
        }
        return uniqueId;
    }

    /**
     * Reports the default display's pixel size as "width*height", e.g. "1080*2340".
     */
    public static String getScreenSize(Context context) {
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    private static volatile String adId;

    /**
     * Returns the cached id at once. Otherwise it calls initAdvertisingId, which blocks off the
     * main thread but only queues the lookup on it, so a main-thread call may return "" before
     * that lookup finishes.
     */
    public static String getAdvertisingId(Context context) {
        if(!android.text.TextUtils.isEmpty(adId)) {
            return adId;
        }
        initAdvertisingId(context);
        // Only the lookup writes adId, so a real id it sets meanwhile is never overwritten here.
        String id = adId;
        return id == null ? "" : id;
    }

    /**
     * Either branch returns the IdentityHolder identity, falling back to buildDeviceFingerprint
     * when that identity is empty.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        if (PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (TextUtils.isEmpty(IdentityHolder.getInstance().getIdentity())) {
                return buildDeviceFingerprint(context);
            }
            return IdentityHolder.getInstance().getIdentity();
        } else {
            if (TextUtils.isEmpty(IdentityHolder.getInstance().getIdentity())) {
                return buildDeviceFingerprint(context);
            }
            return IdentityHolder.getInstance().getIdentity();
        }
    }

    /**
     * Chooses the source by API level: 23 goes through getWifiMac, 24 scans the network
     * interfaces, and every other level reads the connection info directly, giving "" if that
     * throws.
     */
    public static String getMac(Context context) {
        if (Build.VERSION.SDK_INT == 23) {
            String rv = getWifiMac(context);

            return rv;
        }

        if (Build.VERSION.SDK_INT == 24) {
            String rv2 = getMacFromInterfaces();

            return rv2;
        }

        String rv3;

        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();

            rv3 = info.getMacAddress();
        } catch (Exception ex) {
            rv3 = "";
            ex.printStackTrace();
        }

        return rv3;
    }

    public static String getStoredIdentity(Context context) {
        if (!TextUtils.isEmpty(IdentityHolder.getInstance().getIdentity())) {
            return IdentityHolder.getInstance().getIdentity();
        }

        return "";
    }

    public static String getModel() {
        try {
            String model = Build.MODEL;

            return model;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Formats each interface's hardware address but returns only wlan0's. Interfaces without an
     * address are skipped, and "" is returned when no wlan0 address is found or the scan throws.
     */
    @SuppressLint("NewApi")
    public static String getMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

            while (enumeration.hasMoreElements()) {
                NetworkInterface in = enumeration.nextElement();
                byte[] mac = in.getHardwareAddress();

                if (mac == null || mac.length == 0) {
                    continue;
                }

                StringBuilder builder = new StringBuilder();

                for (byte b : mac) {
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }

                String value = builder.toString();

                if (in.getName().equalsIgnoreCase("wlan0")) {
                    return value;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Hashes the ANDROID_ID and stores the hash through SaveDataStore on every call. It returns ""
     * if hashing throws, but a hash made before a failing save is still returned.
     */
    public static String getUtma(Context context) {
        String rv = "";

        try {
            rv = ParamUtil.hash(getAndroidId(context));
            SaveDataStore.save(context, rv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rv;
    }

    /**
     * Runs the RootChecker probes only when write-external-storage permission is granted and
     * otherwise reports false. The || chain stops at the first positive probe, and an exception
     * from any probe leaves the result false.
     */
    public static boolean isRooted(Context context) {

        boolean isRooted = false;

        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                isRooted = RootChecker.hasRootManagementApps(context.getApplicationContext()) || RootChecker.hasDangerousApps(context.getApplicationContext()) || RootChecker.hasRootCloakingApps(context.getApplicationContext()) || RootChecker.hasDangerousProps(context.getApplicationContext()) || RootChecker.hasSuBinary() || RootChecker.hasBusyboxBinary() || RootChecker.hasSuperuserApk(context) || RootChecker.hasTestKeys() || RootChecker.canExecuteSu();

            } catch (Exception ex) {
            }
        }

        return isRooted;
    }



    /**
     * On the main thread the lookup is queued on the TaskExecutor pool and this returns at once;
     * on other threads it blocks. When limit-ad-tracking is on, adId ends as "", so later calls
     * repeat the lookup.
     */
    public static void initAdvertisingId(Context mContext) {
        AldLog.logDebug("googleAdvertisingIdInit start ");
        if(!android.text.TextUtils.isEmpty(adId)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskExecutor.getInstance().execute(() -> {
                try {
                    if (!AdvertisingIdClient.getAdvertisingIdInfo(mContext).isLimitAdTrackingEnabled()) {
                        adId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
                    }
                    // Turns a missing id into "", so readers see null only before a lookup
                    // completes or after one throws.
                    if (adId == null) {
                        adId = "";
                    }
                    AldLog.logDebug("googleAdvertisingIdInit end: " + adId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else {
            try {
                if (!AdvertisingIdClient.getAdvertisingIdInfo(mContext).isLimitAdTrackingEnabled()) {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
                }
                if (adId == null) {
                    adId = "";
                }
                AldLog.logDebug("googleAdvertisingIdInit  end: " + adId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True on an emulator, judged by the build's fingerprint, model, hardware and product names.
     */
    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }

    /**
     * Takes the SDK's debug mode from the manifest's ALD_DEBUG flag.
     */
    public static void initConfig(Application application) {
        SdkConfig.getInstance().debugMode = AppUtil.isDebuggable(application);
    }

    /**
     * Collects the device's ids once, off the main thread, so later requests find them cached.
     */
    public static void collectInfo(Application application) {
        // On the main thread the advertising id is only queued here, while the hashed ANDROID_ID
        // is saved and the customer id is cached before this returns.
        initAdvertisingId(application);
        getUtma(application);
        getCustomerId(application);
    }
}
