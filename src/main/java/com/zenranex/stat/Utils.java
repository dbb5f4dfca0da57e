/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as lowercase hex.
 */
package com.zenranex.stat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a signed byte into 0 to 255, so %02x always writes two digits; a
                // byte of -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, is caught here and the caller gets an empty
            // string.
            e.printStackTrace();
            return "";
        }
    }

}
