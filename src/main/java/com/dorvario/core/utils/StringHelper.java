package com.dorvario.core.utils;

import android.content.Context;
import android.text.Html;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class StringHelper {

    private static final String ERROR_CODE_PREFIX = "error_code_";
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The readable text of an HTML snippet (line breaks kept), trimmed; "" for null.
     */
    public static String removeHtmlTags(String html) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        // Trimmed because block tags such as p can leave trailing line breaks.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static String getRandomString(int length) {
        // A negative length throws here; 0 gives "".
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely.
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5EncryptedString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Always two digits per byte, so leading zeros stay: 16 bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of the static field [name] of an R class; throws when there is none.
     */
    public static int getResourceIdByName(String name, Class<?> rClass) {
        try {
            // getInt(null) reads a static field. A field that is not an int throws
            // IllegalArgumentException, which propagates.
            return rClass.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No resource " + name + " in " + rClass.getName(), e);
        }
    }

    /**
     * The text of the string resource "error_code_" + code, or the code itself when there is none.
     */
    public static String getErrorCodeString(Context context, String message, Class<?> rStringClass) {
        try {
            // Example: message "42" looks up the field error_code_42.
            return context.getString(getResourceIdByName(ERROR_CODE_PREFIX + message, rStringClass));
        } catch (IllegalArgumentException e) {
            // Also reached when the field exists but is not an int, because getInt throws
            // IllegalArgumentException.
            return message;
        }
    }
}
