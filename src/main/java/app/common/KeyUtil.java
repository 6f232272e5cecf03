package app.common;

import app.game.sdk.core.common.crypto.StringCipher;

/**
 * Builds a short key by sampling characters from a repeated input.
 */
public class KeyUtil {

    private static final int STEP_SIZE = 7;
    private static final int KEY_LENGTH_REQUIRED = 16;

    /**
     * Derives a key of at most {@value KEY_LENGTH_REQUIRED} characters by
     * repeating the input four times and picking every {@code STEP_SIZE}-th
     * character.
     *
     * @return the key, or null if an exception occurs.
     */
    public static String deriveKey(String input) {
        try {
            String keySource = "";
            // Repeating the input four times gives enough characters for sampling. For example,
            // input "abcdefghij" gives a source of 40 characters.
            for (int i = 0; i < 4; i++)
                keySource += input;

            // The cap is reached once the input has 28 characters: a 112-character source gives
            // offsets 0 to 105, exactly 16 characters.
            String key = new String();
            // Takes characters at offsets 0, 7, 14 and so on, up to 16 of them. With a
            // 40-character source only offsets 0 to 35 are used, which gives 6 characters. An
            // empty input gives an empty key.
            for (int offset = 0; offset <= keySource.length() - 1
                    && key.length() < KEY_LENGTH_REQUIRED; offset += STEP_SIZE)
                key += keySource.charAt(offset);

            return key;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * DecryptUtil needs a key of 16, 24 or 32 UTF-8 bytes, so an input of 28 or more ASCII
     * characters gives it 16.
     */
    public static String getKey(String input) {
        return deriveKey(input);
    }

    /**
     * Reversible: enciphers a stored value with StringCipher, so decode gives it back.
     */
    public static String encode(String value) {
        // Null stays null here, whereas StringCipher alone gives "" for null.
        return value == null ? null : new StringCipher().encrypt(value);
    }

    public static String decode(String value) {
        return value == null ? null : new StringCipher().decrypt(value);
    }
}
