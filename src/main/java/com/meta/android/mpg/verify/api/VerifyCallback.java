package com.meta.android.mpg.verify.api;

/**
 * Answers the wrapper's result, or why the wrapper could not be started.
 */
public interface VerifyCallback {

  void onResult(String result);
}
