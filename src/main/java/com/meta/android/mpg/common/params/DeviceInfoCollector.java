/*
 * Adds the device model, brand, Android release string and API level from Build to the given field
 * map under fixed keys; os_sdk is an int.
 */
package com.meta.android.mpg.common.params;

import android.os.Build;

import java.util.Map;

/**
 * 设备型号、品牌与系统版本
 */
public class DeviceInfoCollector {

    public void collect(Map<String, Object> fields) {
        fields.put("device_model", Build.MODEL);
        fields.put("device_brand", Build.BRAND);
        fields.put("os_version", Build.VERSION.RELEASE);
        fields.put("os_sdk", Build.VERSION.SDK_INT);
    }
}
