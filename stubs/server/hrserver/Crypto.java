/*
 * Stand-in HR server: the app's own CryptoHelper scheme with the same local key and IV that the
 * native-lib stand-in hands the app (system properties native-lib.getEnKey / getIvKey, Base64).
 */
package hrserver;

import com.obladex.hcmv2.utils.CryptoHelper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Crypto {
    private Crypto() {
    }

    private static String key() throws Exception {
        return CryptoHelper.deriveKey(decode(System.getProperty("native-lib.getEnKey", "")), 31);
    }

    private static String iv() {
        return decode(System.getProperty("native-lib.getIvKey", ""));
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    static String encrypt(String plain) throws Exception {
        return new CryptoHelper().encrypt(plain, key(), iv());
    }

    /** The plain text, or null when the value is not one this key encrypted. */
    static String decrypt(String value) {
        try {
            return new CryptoHelper().decrypt(value, key(), iv());
        } catch (Exception e) {
            return null;
        }
    }
}
