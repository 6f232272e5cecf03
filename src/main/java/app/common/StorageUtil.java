package app.common;

import android.content.Context;

public class StorageUtil {

	/**
	 * directory is ignored; this returns the app's root external files dir. getExternalFilesDir
	 * may return null when storage is unavailable, causing an NPE.
	 */
	public static String getExternalPath(Context context, String directory) {
		return context.getExternalFilesDir(null).getAbsolutePath();
	}
}
