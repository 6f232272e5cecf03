/*
 * Checks and requests runtime permissions by reflection, using whichever ContextCompat or
 * ActivityCompat class is on the classpath, from the support library or AndroidX. The checks count
 * a missing compat class or a failed reflective call as granted. hasPermissions also returns true
 * below API 23. At API 33 the storage lists switch from external-storage permissions to media
 * permissions. hasStoragePermission checks the list from getRequiredPermissions(), while
 * getStoragePermissions() supplies a separate pair for requesting.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

import app.log.AldLog;

public class PermissionUtil {

    /**
     * ContextCompat is found by reflection so one build works with either the support library or
     * AndroidX; when neither class is present, permission is treated as granted.
     */
    public static boolean hasStoragePermission(Context context) {
        Class c = null;
        Method m = null;
        // -1 equals PERMISSION_DENIED, so the starting value counts as not granted.
        int permission = -1;
        try {
            c = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception e) {

        }
        if (c == null) {
            try {
                //androidX
                c = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {

            }
        }
        if (c == null) {
            // Neither compat class is present, so the permission is reported as granted.
            return true;
        }
        try {
            m = c.getMethod("checkSelfPermission",
                    new Class[]{Context.class, String.class});

            // checkSelfPermission takes one permission at a time; stop at the first one not granted
            for (String required : getRequiredPermissions()) {
                permission = (Integer) m.invoke(null, new Object[]{context, required});
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }

        } catch (Exception e) {
            AldLog.logDebug("Exception while check has permission " + getRequiredPermissions()
                    + " Exception:" + e);
            // A failed reflective call is reported as granted, not denied.
            return true;
        }

        // permission holds the last result checked: the first denial if there is one, otherwise
        // the final grant. For example, below API 33 with read granted and write denied, the loop
        // stops on write and this returns false.
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermission(Context context, String permission) {
        Class c = null;
        Method m = null;
        int result = -1;
        try {
            c = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception e) {

        }

        if (c == null) {
            try {
                //androidX
                c = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {

            }
        }
        if (c == null) {
            return true;
        }
        try {
            m = c.getMethod("checkSelfPermission",
                    new Class[]{Context.class, String.class});

            result = (Integer) m.invoke(null, new Object[]{context, permission});

        } catch (Exception e) {
            AldLog.logDebug("Exception while check has permission " + permission
                    + " Exception:" + e);
            return true;
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean hasPermissions(Context context,String[] permissions) {
        // Runtime permissions do not exist before API 23, so everything counts as granted there.
        if (Build.VERSION.SDK_INT < 23) {//Android 6.0 以下
            return true;
        }

        // Every permission is checked even after one fails, so each one is logged; the result
        // stays true only if all of them pass.
        boolean isPass = true;
        for (String p : permissions) {
            AldLog.logDebug("检查权限：" + p);
            if (hasPermission(context, p)) {
                isPass &= true;
            } else {
                isPass &= false;
            }
        }
        AldLog.logDebug("当前授权状态：" + isPass);
        return isPass;
    }

    /**
     * Storage permissions to request, depending on the API level.
     */
    public static String[] getStoragePermissions(){
        String read= Manifest.permission.READ_EXTERNAL_STORAGE;
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On API 33 and above, the pair requested becomes the image and video media-read
        // permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            read = Manifest.permission.READ_MEDIA_IMAGES;
            write = Manifest.permission.READ_MEDIA_VIDEO;
        }
        return new String[]{read,write};
    }
    /**
     * 检查的时候随着系统API变化
     */
    public static String[] getRequiredPermissions(){
        // On API 33 and above, only image access is checked.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }else{
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    public static void requestPermissions(Activity activity,
                                          String[] permissions, int intCode) {
        Class c = null;
        Method m = null;
        try {
            c = Class.forName("android.support.v4.app.ActivityCompat");
        } catch (Exception e) {

        }
        if (c == null) {
            try {
                //androidX
                c = Class.forName("androidx.core.app.ActivityCompat");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            if (null == c) {
                // If neither ActivityCompat class was found, the request is skipped without any
                // callback.
                return;
            }
            m = c.getMethod("requestPermissions",
                    new Class[]{Activity.class,
                            String[].class, int.class});
            // The outcome arrives through the activity's onRequestPermissionsResult, with intCode
            // as the request code.
            m.invoke(null, new Object[]{activity,
                    permissions, intCode});
        } catch (Exception e) {
            e.printStackTrace();
            AldLog.logDebug(
                    " Exception:" + e);
        }

    }

}
