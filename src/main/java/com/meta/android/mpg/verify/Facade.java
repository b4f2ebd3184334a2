/*
 * Static entry point that forwards init and verify to the single WrapperVerifier instance.
 */
package com.meta.android.mpg.verify;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.verify.core.WrapperVerifier;
import com.meta.android.mpg.verify.api.InitCallback;
import com.meta.android.mpg.verify.api.VerifyCallback;

public class Facade {

  public static void init(Application application, String appKey, InitCallback callback) {
    WrapperVerifier.getInstance().init(application, appKey, callback);
  }

  /**
   * Calls made before init has reported success only get "uninitialized verification" back.
   */
  public static void verify(Context context, int pos, VerifyCallback callback) {
    WrapperVerifier.getInstance().verify(context, pos, callback);
  }

}
