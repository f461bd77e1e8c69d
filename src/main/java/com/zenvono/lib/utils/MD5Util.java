/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16 digest bytes as hex.
 */
package com.zenvono.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5工具 */
public class MD5Util {

    /** 32位小写十六进制摘要 */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a signed byte to 0..255 and %02x pads it, so byte -1 becomes "ff"
                // and 10 becomes "0a", giving 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
