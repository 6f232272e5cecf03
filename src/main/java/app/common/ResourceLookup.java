package app.common;

import android.content.Context;

public class ResourceLookup {

    /**
     * The argument order is name, then type; getIdentifier returns 0 when nothing matches.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
