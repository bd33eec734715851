/*
 * Turns text into a hex digest using a MessageDigest algorithm named by the caller.
 */
package com.dorvario.espotoquiz.system;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    /**
     * The lowercase hex digest of the UTF-8 text, e.g. hash(password + email, "SHA-1").
     */
    public static String hash(String text, String algorithm) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The %02x format pads each byte to two digits and prints negative bytes as unsigned,
            // e.g. byte 10 gives 0a and byte -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
