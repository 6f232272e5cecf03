package app.game.sdk.core.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests for request keys and device ids: the lower-case hex MD5 of the text.
 */
public class ParamUtil {

    public static String encode(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so the byte 0x0a gives "0a" and the result is always
                // 32 characters. Null text gives "".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String hash(String text) {
        return encode(text);
    }
}
