/*
 * Reads and writes whole text files whose contents are encrypted with StringCipher. readFile and
 * writeFile each call ensureFile first, which creates missing directories and an empty file.
 * isSdCardMounted lets subclasses choose between external and internal storage.
 */
package app.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import app.game.sdk.core.common.crypto.StringCipher;

public class FileUtils {
    private static boolean ensureFile(String filePath) {
        try {
            // Keeps everything up to and including the last slash, so "/a/b/c.dat" gives the
            // directory "/a/b/".
            String directoryPath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            File directory = new File(directoryPath);
            if (!directory.exists() || !directory.isDirectory()) {
                directory.mkdirs();
            }
            File file = new File(filePath);
            if (!file.exists() && !file.isFile()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    protected static String readFile(String filePath) {
        ensureFile(filePath);

        String content = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
            StringBuffer stringBuffer = new StringBuffer();
            String str;
            while ((str = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line file is joined into one string
                // before it is decrypted.
                stringBuffer.append(str);
            }

            content = stringBuffer.toString();
            // An empty file returns the empty string without being decrypted.
            if ((content == null) || (content.equals(""))) {
                return content;
            }

            StringCipher cipher = new StringCipher();
            String decrypted = cipher.decrypt(content);
            return decrypted;
        } catch (Exception e) {
            // If decryption throws, the raw undecrypted content is returned; if reading failed
            // before content was set, the result is null.
            e.printStackTrace();
        }

        return content;
    }

    protected static boolean isSdCardMounted() {
        boolean result = false;

        try {
            String status = Environment.getExternalStorageState();
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so a read-only mount does not
            // count as mounted.
            if (status.equals("mounted")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static boolean writeFile(String content, String fileName) {
        ensureFile(fileName);

        FileWriter writer;
        try {
            // The false flag truncates the file, so each write replaces the whole previous
            // contents.
            writer = new FileWriter(new File(fileName), false);
            StringCipher cipher = new StringCipher();
            String encrypted = cipher.encrypt(content);
            writer.write(encrypted);
            writer.flush();
            writer.close();
            // Returns true only after the encrypted text is written, flushed and the writer is
            // closed without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
