package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.ErrorCode;

/**
 * Authentication callback interface
 */
public interface AuthCallback {

    /**
     * @param provideName     Name
     * @param provideCardNo   ID
     * @param providePhoneNo  Mobile phone
     * @param provideCardType The card type
     */
    void onResult(String provideName, String provideCardNo, String providePhoneNo, String provideCardType);

    void onError(ErrorCode errorCode);
}
