/*
 * Static storage helpers for activation. Strings and booleans go in one private SharedPreferences
 * file. The text of an ACTIVE.DAT file goes in a folder chosen by whether FileUtils reports an SD
 * card. readActiveFile and writeActiveFile build the path by the same rule, so a read followed by
 * a write reaches the same file only while that report stays unchanged.
 */
package app.activation;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.Logger;
import app.common.StorageUtil;
import app.storage.FileUtils;

import java.io.File;
import java.io.IOException;

public class LocalStore extends FileUtils {
	public static boolean getBooleanPref(Context context,String key) {
		if(getPrefs(context)==null)
			return false;
		return getPrefs(context).getBoolean(key, false);
	}
    /**
     * Returns null for a null context, and each accessor checks for this and falls back to false,
     * "" or no write.
     */
    private static SharedPreferences getPrefs(Context context){
    	if(context==null)
    		return null;
    		return context.getSharedPreferences("gowan_commonsdk_sp",0);
    }
	public static String getStringPref(Context context,String key) {
		if(getPrefs(context)==null)
			return "";
		return getPrefs(context).getString(key, "");
	}

	public static String readActiveFile(Context context) {
		String filePath;
		/**
		 * 下面语句的意思是，判断是否有sd卡，如果有则读取sd卡，没有则读取手机内存（但是只能让app自己读写）
		 */
		if (!FileUtils.isSdCardMounted()) {
			Logger.log("init save data faile no sd");
			filePath = context.getFilesDir() + "/Android/data/aldGame/" + "ACTIVE.DAT";
		} else {
			filePath = StorageUtil.getExternalPath(context, null) + "/Android/data/aldGame/" + "ACTIVE.DAT";

		}

		File file = new File(filePath);
		// A missing path, or one that names a directory, reads as "", which ActivationManager
		// treats as no saved data.
		if (file.exists() && file.isFile()) {
			return FileUtils.readFile(filePath);
		}
		return "";
	}

	public static boolean putBooleanPref(Context context, String key, Boolean value) {
		SharedPreferences prefs = getPrefs(context);
		if(prefs==null)
			return false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether it succeeded; putStringPref below
		// discards that result.
		return editor.commit();
	}

	public static void putStringPref(Context context ,String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		if(prefs==null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void writeActiveFile(Context context, String content) {
		String filePath;
		/**
		 * 下面语句的意思是，判断是否有sd卡，如果有则写入sd卡，没有则写入手机内存（但是只能让app自己读写）
		 */
		if (!FileUtils.isSdCardMounted()) {
			Logger.log("init save data faile no sd");
			filePath = context.getFilesDir() + "/Android/data/aldGame/" + "ACTIVE.DAT";
		} else {
			filePath = StorageUtil.getExternalPath(context, null) + "/Android/data/aldGame/" + "ACTIVE.DAT";

		}

		File file = new File(filePath);
		// Parent folders and the file are created first so writeFile has a target. A failed create
		// is only printed, and the write is still attempted.
		if (false == file.exists()) {
			File fileParent = file.getParentFile();
			fileParent.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileUtils.writeFile(content, filePath);
	}

}
