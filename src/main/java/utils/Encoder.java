/*
 * Static helpers that turn UTF-8 strings into digests. generateHex hashes with SHA-256 and renders
 * the result through toHex. HmacSHA256 keys a MAC with raw bytes and returns raw bytes, so its
 * result has the same type as its key argument and calls can be chained.
 */
package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes for signed requests: SHA-256 as lower-case hex, and raw HMAC-SHA256.
 */
public class Encoder {

    public static String generateHex(String data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The Java platform must provide SHA-256 and HmacSHA256, so this checked failure is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] HmacSHA256(String data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits and prints a byte as unsigned, e.g. byte -1 gives ff and
            // byte 10 gives 0a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
