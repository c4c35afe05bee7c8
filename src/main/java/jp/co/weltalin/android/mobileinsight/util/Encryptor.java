package jp.co.weltalin.android.mobileinsight.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts identifiers with a key derived from a salt.
 */
public class Encryptor {

    /**
     * Encrypts with AES-256 (ECB, PKCS5 padding) under the SHA-256 of the salt's UTF-8 bytes. The
     * same data and salt always give the same bytes, so their hash can serve as an identifier.
     *
     * @param data the bytes to encrypt
     * @param salt the salt the key is derived from
     * @return the encrypted bytes, or an empty array on failure
     */
    public static byte[] encrypt(byte[] data, String salt) {
        try {
            // SHA-256 gives 32 bytes, which makes the key AES-256. A null salt throws here and
            // ends in the empty result.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Padding always adds at least one byte up to a 16-byte block: 10 bytes give 16, and
            // 16 bytes give 32.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.error("Failed to encrypt", e);
            // Even empty data encrypts to 16 bytes, so an empty array can only mean failure.
            return new byte[0];
        }
    }
}
