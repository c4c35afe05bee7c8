package jp.co.weltalin.android.mobileinsight.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Adds the header that lets the server check that a request came from the holder of the app key.
 */
public class HttpDigest {

    private static final String DIGEST_HEADER = "X-TRACKER-DIGEST";
    private static final String TIME_HEADER = "X-TRACKER-UNIXTIME";
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * Puts X-TRACKER-DIGEST: the lowercase hex HMAC-SHA256, keyed with the app key's UTF-8 bytes,
     * of the X-TRACKER-UNIXTIME header's UTF-8 bytes ("" when absent), a "\n", and then the body
     * bytes (nothing when the body is null). Call it after the time header is set.
     *
     * @param key the app key
     * @param headers the request headers, which receive the digest header
     * @param body the request body as sent, or null when there is none
     * @throws IOException when the key is null or empty or the HMAC cannot be computed
     */
    public static void addDigestHeaders(String key, HashMap<String, String> headers, byte[] body) throws IOException {
        // Checked before signing, so a request cannot go out unsigned for want of a key.
        if (key == null || key.isEmpty()) {
            throw new IOException("No app key to sign the request with");
        }
        // Read from the headers themselves, so the time header must already be in place. If it is
        // absent, "" is signed.
        String time = headers.get(TIME_HEADER);
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            // The signed message is the time, "\n" and the body. For example, time "1700000000"
            // with body "{}" signs "1700000000\n{}". The body must be the exact bytes sent, so a
            // compressed body is signed after compression.
            mac.update((time == null ? "" : time).getBytes(StandardCharsets.UTF_8));
            mac.update((byte) '\n');
            if (body != null) {
                mac.update(body);
            }
            // put replaces any earlier digest, so signing again after a change leaves one header.
            headers.put(DIGEST_HEADER, HashUtil.toHex(mac.doFinal()));
        } catch (GeneralSecurityException e) {
            throw new IOException("Failed to sign the request", e);
        }
    }
}
