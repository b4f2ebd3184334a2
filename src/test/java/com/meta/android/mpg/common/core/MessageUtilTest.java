/*
 * Checks MessageUtil's checksum and byte comparison. buildMessage returns the lowercase hex MD5 as
 * bytes, not the raw digest, so the expected values are the ASCII bytes of hex strings. bytesEqual
 * accepts only non-empty arrays with equal length and content.
 */
package com.meta.android.mpg.common.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageUtilTest {

    @Test
    public void buildMessageIsTheLowercaseHexMd5OfTheJoinedFields() {
        // md5 of "MetaMsg=1&a&b&": a null or blank extra leaves the trailing "&"
        byte[] expected = "667625e7d2a5d26655fa647de587758d".getBytes();
        // A null extra and a whitespace-only extra give the same checksum.
        assertArrayEquals(expected, MessageUtil.buildMessage(1, "a", "b", null));
        assertArrayEquals(expected, MessageUtil.buildMessage(1, "a", "b", "  "));
        // md5 of "MetaMsg=1&null&b&x"
        assertArrayEquals("59a4a28ad07f3af2c37eab06b24aaf32".getBytes(), MessageUtil.buildMessage(1, null, "b", "x"));
    }

    @Test
    public void bytesEqualRules() {
        byte[] abc = {1, 2, 3};
        assertTrue(MessageUtil.bytesEqual(abc, new byte[]{1, 2, 3}));
        // Two nulls or two empty arrays count as unequal, so a missing checksum can never match.
        assertFalse(MessageUtil.bytesEqual(null, null));
        assertFalse(MessageUtil.bytesEqual(new byte[0], new byte[0]));
        assertFalse(MessageUtil.bytesEqual(abc, null));
        assertFalse(MessageUtil.bytesEqual(abc, new byte[]{1, 2}));
        assertFalse(MessageUtil.bytesEqual(abc, new byte[]{1, 2, 4}));
    }
}
