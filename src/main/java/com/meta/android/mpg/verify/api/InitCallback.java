package com.meta.android.mpg.verify.api;

/**
 * Answers "success", "verification failed" or "network error".
 */
public interface InitCallback {

  void onResult(String result);
}
