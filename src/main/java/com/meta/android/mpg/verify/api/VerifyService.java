/*
 * Contract for setting up with an app key, then launching verification for a position.
 */
package com.meta.android.mpg.verify.api;

import android.app.Application;
import android.content.Context;

public interface VerifyService {

  void init(Application application, String appKey, InitCallback callback);

  void verify(Context context, int pos, VerifyCallback callback);
}
