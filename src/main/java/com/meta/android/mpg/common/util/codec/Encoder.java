/*
 * Computes the MD5 digest of a byte array and returns it as lowercase hex.
 */
package com.meta.android.mpg.common.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Encoder {

    /**
     * Lowercase hex MD5 of the bytes.
     */
    public static String encode(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff makes the byte unsigned before formatting, so byte -1 prints
                // as ff. The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
