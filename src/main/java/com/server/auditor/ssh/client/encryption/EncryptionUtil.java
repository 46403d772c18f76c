/*
 * Gives hex-encoded SHA-256 and SHA-1 digests of strings and bytes. Every public method ends in
 * the byte-array digestHex, and strings become UTF-8 bytes first, so the same text gives the same
 * digest on every device.
 */
package com.server.auditor.ssh.client.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests used for stored keys and markers.
 */
public final class EncryptionUtil {

    private EncryptionUtil() {
    }

    /** The name that a value is stored under: a digest, so stored names don't show their keys. */
    public static String encodeKey(String key) {
        return getSHA256(key);
    }

    public static String getSHA256(String text) {
        return digestHex("SHA-256", text);
    }

    public static String getSHA1(String text) {
        return digestHex("SHA-1", text);
    }

    /** The hash of a password that registration sends instead of the password. */
    public static String getPasswordHash(byte[] password) {
        return digestHex("SHA-256", password);
    }

    private static String digestHex(String algorithm, String text) {
        // Fixed UTF-8 rather than the platform default, so a non-ASCII key hashes the same
        // everywhere.
        return digestHex(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digestHex(String algorithm, byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so SHA-256 gives 64 characters and
                // SHA-1 gives 40; %02x keeps the leading zero (0x0a gives "0a"), and a negative
                // byte prints unsigned (-1 gives "ff").
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256 and SHA-1, so this path is not expected; it
            // is rethrown unchecked so that callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
