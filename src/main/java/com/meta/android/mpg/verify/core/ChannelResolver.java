/*
 * Works out a channel package name from the app's cache directory path and keeps it, with whether
 * the path matched, in static fields; resolve must run before the getters return anything useful.
 */
package com.meta.android.mpg.verify.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 找到channelPackage
 */
public final class ChannelResolver {

  private final static String TAG = "ChannelResolver";
  private static boolean inCacheDir;
  private static boolean debugLog;
  private static String channelPackage;

  private static String stripPrefix(String dirPath, String prefix) {
    // replace removes every occurrence of the prefix; for "/data/user/0/com.foo/cache" the rest is
    // "com.foo/cache" and the first segment "com.foo" is returned.
    String relativePath = dirPath.replace(prefix, "");
    Log.d(TAG, "path" + relativePath);
    String[] segments = relativePath.split("/");
    return segments[0];
  }

  public static void resolve(Context context) {
    String path = context.getCacheDir().getAbsolutePath();
    if (debugLog) {
      Log.d(TAG, "check path" + path);
    }
    // When the path holds "l/d" but starts with neither prefix, channelPackage keeps its earlier
    // value and falls back to the app's package name only if that is empty.
    if (path != null && path.contains("l/d")) {
      if (debugLog) {
        Log.d(TAG, "inside");
      }
      inCacheDir = true;
      String prefix;
      if (path.startsWith("/data/data/")) {
        prefix = "/data/data/";
        channelPackage = stripPrefix(path, prefix);
      } else {
        prefix = "/data/user/0/";
        if (path.startsWith(prefix)) {
          channelPackage = stripPrefix(path, prefix);
        }
      }
      if (TextUtils.isEmpty(channelPackage)) {
        channelPackage = context.getPackageName();
      } else {
        Log.d(TAG, "channelPackage" + channelPackage);
      }
    } else {
      inCacheDir = false;
      channelPackage = context.getPackageName();
      Log.d(TAG, "channelPackage"+channelPackage);
      if (debugLog) {
        Log.d(TAG, "outside");
      }
    }

  }


  public static boolean isInCacheDir() {
    return inCacheDir;
  }


  public static String getChannelPackage() {
    return channelPackage;
  }
}
