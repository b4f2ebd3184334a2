package com.meta.android.mpg.common.util;

/**
 * The message version that the launcher app and this SDK agree on.
 */
public final class SdkVersion {

    private static final int VERSION = 1;

    public static int getVersion() {
        return VERSION;
    }
}
