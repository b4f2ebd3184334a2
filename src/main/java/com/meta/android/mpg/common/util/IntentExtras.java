package com.meta.android.mpg.common.util;

import android.content.Intent;

/**
 * Reads extras from intents sent by other apps: a missing intent or an extra that cannot be read
 * gives the default.
 */
public final class IntentExtras {

    public static int getInt(Intent intent, String name, int defValue) {
        try {
            return intent.getIntExtra(name, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getString(Intent intent, String name, String defValue) {
        try {
            String value = intent.getStringExtra(name);
            return value != null ? value : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    public static byte[] getBytes(Intent intent, String name, byte[] defValue) {
        try {
            byte[] value = intent.getByteArrayExtra(name);
            return value != null ? value : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }
}
