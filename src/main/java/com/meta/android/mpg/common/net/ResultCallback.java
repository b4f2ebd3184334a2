package com.meta.android.mpg.common.net;

/**
 * Both methods run on the main looper.
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFail(String errMsg);
}
