/*
 * Looks up a resource id by type and name in the app's own package. getId, getResId and
 * getIdentifier all forward to getResourceId unchanged; e.g. ("layout", "main") finds the layout
 * named main.
 */
package app.common;

import android.content.Context;

public class ResourceUtil {

    /**
     * The argument order is type, then name; getIdentifier returns 0 when nothing matches.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
