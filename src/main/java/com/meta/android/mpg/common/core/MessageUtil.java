/*
 * Byte-array comparison and construction of an encoded "MetaMsg" payload.
 */
package com.meta.android.mpg.common.core;

import com.meta.android.mpg.common.util.codec.Encoder;

public final class MessageUtil {
  /**
   * Returns true only when both arrays are non-null, non-empty, the same length and equal element
   * by element; two empty arrays compare false.
   */
  public static boolean bytesEqual(byte[] first, byte[] second) {
    if (first != null && first.length != 0 && second != null && second.length != 0) {
      if (first.length != second.length) {
        return false;
      } else {
        for (int i = 0; i < first.length; ++i) {
          if (first[i] != second[i]) {
            return false;
          }
        }

        return true;
      }
    } else {
      return false;
    }
  }

  public static byte[] buildMessage(int type, String first, String second, String extra) {
    StringBuilder builder = new StringBuilder();
    builder.append("MetaMsg=");
    builder.append(type);
    builder.append("&");
    builder.append(first);
    builder.append("&");
    builder.append(second);
    builder.append("&");
    // A null or blank extra is left out but the trailing ampersand stays, so type 3, "a", "b",
    // null yields "MetaMsg=3&a&b&" before encoding.
    if (extra != null && extra.trim().length() > 0) {
      builder.append(extra);
    }

    return Encoder.encode(builder.toString().getBytes()).getBytes();
  }
}
