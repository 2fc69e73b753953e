/*
 * Provides MD5 hex digests and AES encryption keyed by a string. The key string's bytes pass
 * through KeyCodec.convert and are used as AES key bytes; encryptAes uses CBC with a fresh random
 * 16-byte IV written before the ciphertext, and decryptAes takes the first 16 bytes as that IV, so
 * the pair round-trips for the same key string.
 */
package app.device;

import codec.KeyCodec;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5、AES加密解密等工具方法集合
 */
public class CryptoUtils {

    /**
     * Computes the MD5 of a byte array and returns the hash as a
     * hexadecimal string.
     *
     * @param bytes - the byte array to compute the hash for
     */
    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Each byte is masked to 0..255 and left-padded to two hex digits, e.g. 0x0A gives
            // "0a" rather than "a", so the 16-byte digest always becomes 32 characters.
            byte[] md5sum = md.digest(bytes);
            String result = "";
            for (byte b : md5sum) {
                String hexString = Integer.toHexString(b & 0xFF);
                if (1 == hexString.length()) {
                    hexString = "0" + hexString;
                }
                result += hexString;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] randomIv() {
        // Fills 16 bytes, the AES block size that CBC needs for its IV, each drawn from 0..255.
        Random rnd = new SecureRandom();
        byte[] iv = new byte[16];
        for (int j = 0; j < 16; ++j) {
            iv[j] = (byte) rnd.nextInt(256);
        }
        return iv;
    }

    /**
     * Computes the MD5 of a string's bytes in the default charset.
     *
     * @param input string
     * @return The MD5 of the encoded string, or an empty string if
     * the input was empty.
     */
    public static String md5OfString(String input) {
        // An empty input gives "" rather than the digest of zero bytes; a null input reaches
        // getBytes and throws.
        if ("".equals(input)) {
            return "";
        }

        return md5Hex(input.getBytes());
    }

    public static byte[] toKeyBytes(String keyString) {
        return KeyCodec.convert(keyString.getBytes());
    }

    /**
     * 使用key和iv解密
     */
    private static byte[] decryptWithKey(byte[] input, String key, boolean useIv, int ivLen) {
        try {
            Key cKey = aesKey(toKeyBytes(key));
            byte[] encoded = cKey.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(encoded, "AES");
            Cipher cipher;
            if (useIv) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                byte[] ivBuf = new byte[ivLen];
                // Input layout is IV then ciphertext: with ivLen 16 and a 48-byte input, bytes
                // 0..15 become the IV and bytes 16..47 the 32 ciphertext bytes; an input shorter
                // than ivLen makes arraycopy throw.
                System.arraycopy(input, 0, ivBuf, 0, ivLen);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBuf));
                byte[] content = new byte[input.length - ivLen];
                System.arraycopy(input, ivLen, content, 0, input.length - ivLen);
                return cipher.doFinal(content);
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                return cipher.doFinal(input);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * 使用key解密，包含IV
     */
    public static byte[] decryptAes(byte[] input, String key) {
        return decryptWithKey(input, key, true, 16);
    }

    /**
     * 使用key和iv加密
     */
    private static byte[] encryptWithKey(byte[] input, String key, boolean useIv, int ivLen) {
        try {
            Key cKey = aesKey(toKeyBytes(key));
            byte[] encoded = cKey.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(encoded, "AES");
            Cipher cipher;
            if (useIv) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                byte[] iv = randomIv();
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
                // Output is the IV followed by the ciphertext, e.g. a 20-byte input pads to 32
                // ciphertext bytes and yields 48 bytes in total, the layout decryptWithKey
                // expects.
                byte[] encrypted = cipher.doFinal(input);
                byte[] output = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, output, 0, iv.length);
                System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
                return output;
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                return cipher.doFinal(input);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * 使用key加密，包含IV
     */
    public static byte[] encryptAes(byte[] input, String key) {
        return encryptWithKey(input, key, true, 16);
    }

    private static Key aesKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
