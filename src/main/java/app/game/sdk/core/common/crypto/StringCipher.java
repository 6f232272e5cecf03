package app.game.sdk.core.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher for strings the SDK stores or is configured with (AES-GCM, Base64). The nonce
 * is derived from the text, so the same text always gives the same cipher text. Input that this
 * class did not produce fails the GCM check and gives "".
 */
public class StringCipher {

    private static final byte[] KEY = "sdk.StringCipher".getBytes(StandardCharsets.UTF_8);
    private static final int NONCE_LENGTH = 12;

    public String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(KEY);
            // The nonce is the first 12 bytes of SHA-256 over the key bytes and then the text.
            byte[] nonce = Arrays.copyOf(digest.digest(plain), NONCE_LENGTH);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(plain);
            // Layout is the 12-byte nonce, then the cipher text with its 16-byte tag at the end. A
            // 5-byte text gives 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
            byte[] out = new byte[NONCE_LENGTH + sealed.length];
            System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
            System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Input shorter than 12 bytes is zero-filled by copyOf, and the negative length then
            // makes doFinal throw, giving "".
            byte[] nonce = Arrays.copyOf(in, NONCE_LENGTH);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, nonce).doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public String decode(String text) {
        return decrypt(text);
    }

    private static Cipher cipher(int mode, byte[] nonce) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length must be the same for enciphering and deciphering.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
