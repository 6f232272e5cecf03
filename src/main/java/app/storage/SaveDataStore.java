/*
 * Saves a string, encrypted through writeFile, to a fixed file under the app's internal files
 * directory when external storage is not mounted, and under the external path otherwise. Each save
 * replaces the file's previous contents.
 */
package app.storage;

import android.content.Context;

import app.common.Logger;
import app.common.StorageUtil;

import java.io.File;
import java.io.IOException;

public class SaveDataStore extends FileUtils {

    public static void save(Context context, String data) {
        String path;
        if (!isSdCardMounted()) {
            Logger.log("init save data faile no sd");
            path = "" + context.getFilesDir();
        } else {
            path = "" + StorageUtil.getExternalPath(context, null);
        }
        // The same relative subpath and file name are appended under either root.
        path = path + "/Android/data/aldGame/" + "UTMA_C.DAT";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writeFile(data, path);

    }

}
