/*
 * Each public method runs one separate root check and returns true when it finds a sign; nothing
 * is cached, so each call repeats its lookup. Package checks ask PackageManager about each name in
 * a list, file checks probe fixed paths, and two checks start a process through run and read its
 * output. Callers combine the results themselves.
 */
package device.info.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Signs that the device is rooted: root-related apps, system properties, binaries and build tags.
 */
public class RootChecker {

    /**
     * Each of these three lists is scanned by anyInstalled; one installed package is enough to
     * return true.
     */
    private static final String[] ROOT_MANAGEMENT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.noshufou.android.su", "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"};
    private static final String[] DANGEROUS_APPS = {"com.koushikdutta.rommanager", "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch", "com.ramdroid.appquarantine"};
    private static final String[] ROOT_CLOAKING_APPS = {"com.devadvance.rootcloak", "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer", "com.saurik.substrate", "com.amphoras.hidemyroot"};
    /**
     * Each path ends with a slash so that a binary name can be appended directly, e.g.
     * "/system/xbin/" + "su".
     */
    private static final String[] BINARY_PATHS = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/", "/su/bin/"};

    public static boolean hasRootManagementApps(Context context) {
        return anyInstalled(context, ROOT_MANAGEMENT_APPS);
    }

    public static boolean hasDangerousApps(Context context) {
        return anyInstalled(context, DANGEROUS_APPS);
    }

    public static boolean hasRootCloakingApps(Context context) {
        return anyInstalled(context, ROOT_CLOAKING_APPS);
    }

    /** ro.debuggable=1 or ro.secure=0. */
    public static boolean hasDangerousProps(Context context) {
        // If getprop can't be run, run returns an empty list and the result is false.
        for (String line : run("getprop")) {
            if (line.contains("[ro.debuggable]: [1]") || line.contains("[ro.secure]: [0]")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSuBinary() {
        return hasBinary("su");
    }

    public static boolean hasBusyboxBinary() {
        return hasBinary("busybox");
    }

    public static boolean hasSuperuserApk(Context context) {
        return new File("/system/app/Superuser.apk").exists();
    }

    public static boolean hasTestKeys() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean canExecuteSu() {
        // True when which prints any line at all; a failed exec or no output gives false.
        return !run("which", "su").isEmpty();
    }

    private static boolean anyInstalled(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so reaching
                // this return means the package is installed.
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private static boolean hasBinary(String name) {
        for (String path : BINARY_PATHS) {
            if (new File(path + name).exists()) {
                return true;
            }
        }
        return false;
    }

    private static java.util.List<String> run(String... command) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        try {
            // Only standard output is read, and the process is not waited for; reading stops when
            // the process closes its output.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (Exception ignored) {
        }
        return lines;
    }
}
