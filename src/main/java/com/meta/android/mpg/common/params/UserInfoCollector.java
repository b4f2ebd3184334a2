/*
 * Adds the current user id as uuid and the app key as app_key to the field map, both read from
 * UserSession.
 */
package com.meta.android.mpg.common.params;

import com.meta.android.mpg.common.api.login.UserSession;

import java.util.Map;

/**
 * 当前用户与游戏的 appKey
 */
public class UserInfoCollector {

    public void collect(Map<String, Object> fields) {
        fields.put("uuid", UserSession.getInstance().getUserId());
        fields.put("app_key", UserSession.getInstance().getAppKey());
    }
}
