/*
 * Reads and writes strings in the private SharedPreferences file named mpg_sdk, the same file the
 * demo fills before init.
 */
package com.meta.android.mpg.common.util;

import android.content.Context;

/**
 * The SDK's SharedPreferences file.
 */
public final class KeyValueStore {

    private static final String NAME = "mpg_sdk";

    public static void putString(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after it already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
