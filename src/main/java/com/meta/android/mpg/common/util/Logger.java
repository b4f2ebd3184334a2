/*
 * Writes debug-level logcat lines, under the MpgSdk tag unless another tag is given.
 */
package com.meta.android.mpg.common.util;

import android.util.Log;

/**
 * Joins its arguments with spaces and writes them to logcat.
 */
public final class Logger {

    private static final String TAG = "MpgSdk";

    public static void log(Object... args) {
        logWithTag(TAG, args);
    }

    /**
     * Each argument goes through StringBuilder.append, so null prints as null and an exception
     * prints its toString without a stack trace. log("a", 1) writes a 1.
     */
    public static void logWithTag(String tag, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        Log.d(tag, sb.toString());
    }
}
