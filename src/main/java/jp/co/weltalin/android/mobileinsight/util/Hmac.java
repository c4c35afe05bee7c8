package jp.co.weltalin.android.mobileinsight.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs strings with a key.
 */
public class Hmac {

    /**
     * @param data the string to sign
     * @param key the key
     * @return the lowercase hex HMAC-SHA256 of the data's UTF-8 bytes under the key's UTF-8 bytes,
     *         or "" on failure (for example a null or empty key)
     */
    public static String compute(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty key makes SecretKeySpec throw IllegalArgumentException and a null key
            // throws NullPointerException. Both are caught and give "".
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HashUtil.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.error("Failed to compute HMAC", e);
            return "";
        }
    }
}
