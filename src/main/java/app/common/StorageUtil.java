package app.common;

import android.content.Context;

import java.io.File;

public class StorageUtil {

	/**
	 * Returns the app's external files dir for the given subdirectory (null for its root), or the
	 * app's private files dir when external storage is unavailable.
	 */
	public static String getExternalPath(Context context, String directory) {
		File dir = context.getExternalFilesDir(directory);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}
}
