package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.ErrorCode;

/**
 * Authentication callback interface
 */
public interface AuthCallback {

    /**
     * @param uid      User id
     * @param sid      Session id
     * @param userName User name
     * @param userIcon User icon
     */
    void onResult(String uid, String sid, String userName, String userIcon);

    void onError(ErrorCode errorCode);
}
