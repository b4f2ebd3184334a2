/*
 * Adds the game's package name, version name and version code to a report field map. It reads them
 * through the context held by UserSession, so UserSession must already be initialised.
 */
package com.meta.android.mpg.common.params;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meta.android.mpg.common.api.login.UserSession;

import java.util.Map;

/**
 * 游戏包名与版本
 */
public class AppInfoCollector {

    public void collect(Map<String, Object> fields) {
        Context context = UserSession.getInstance().getContext();
        fields.put("package_name", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            fields.put("version_name", info.versionName);
            fields.put("version_code", info.versionCode);
        } catch (Exception e) {
            fields.put("version_name", "");
        }
    }
}
