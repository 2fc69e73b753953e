package codec;

import android.util.Base64;

/**
 * Turns a key string's bytes into AES key bytes.
 */
public class KeyCodec {

    /**
     * The key is Base64 text, so a key of 16, 24 or 32 bytes is 24, 32 or 44 characters.
     */
    public static byte[] convert(byte[] keyText) {
        return Base64.decode(keyText, Base64.DEFAULT);
    }
}
