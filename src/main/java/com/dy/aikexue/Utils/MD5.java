/*
 * Hashes a string with MessageDigest and writes the 16-byte digest out as zero-padded lowercase
 * hex.
 */
package com.dy.aikexue.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，用于生成接口的sign
 */
public class MD5 {

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of str, or null when MD5 or
     * UTF-8 is unavailable.
     */
    public static String md5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // A byte below 0x10 would print as a single hex digit. The leading zero keeps every
            // byte at two characters, e.g. 0x0a becomes "0a", so the result stays 32 characters
            // long.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            // Masking with 0xFF maps negative bytes into 0..255, so -1 prints as "ff" and not
            // "ffffffff".
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
