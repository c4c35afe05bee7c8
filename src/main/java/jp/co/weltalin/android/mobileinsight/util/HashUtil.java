package jp.co.weltalin.android.mobileinsight.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes strings for sending.
 */
public class HashUtil {

    /**
     * @param data the string to hash
     * @return the lowercase hex SHA-256 of the string's UTF-8 bytes, or "" on failure
     */
    public static String hash(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null string throws here and gives "".
            return toHex(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | RuntimeException e) {
            Logger.error("Failed to hash", e);
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two hex digits per byte, high nibble first. The mask drops sign extension, so byte
            // -1 gives "ff". A 32-byte digest gives 64 chars.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
