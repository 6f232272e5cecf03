package app.game.sdk.core.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request and response cipher: AES with the 16-character key from KeyUtil, in URL-safe
 * Base64 without padding, so the text can stand unescaped in a query string.
 */
public class DecryptUtil {

    /**
     * Encoding and decoding must use the same flags; NO_WRAP keeps the text on one line.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String data, String key) {
        try {
            // A key that isn't 16, 24 or 32 UTF-8 bytes, or null data, makes this throw and return
            // "".
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, FLAGS);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the data was not enciphered with this key.
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, FLAGS));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // ECB uses no IV, so the same plaintext under the same key always gives the same cipher
        // text.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
