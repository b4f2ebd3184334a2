/*
 * Singleton that checks an app key with the server and then starts a wrapper activity for each
 * verification. init records the application and key, derives a channel-specific intent action
 * from ChannelResolver, and asks KeyVerifier to check the key; only a successful check sets the
 * verified flag and attaches WrapperBridge. verify refuses until then, packs package, key and
 * position into an inner intent, and launches it wrapped under the channel action if some activity
 * handles it, else under the default action, handing the callback to WrapperBridge first.
 */
package com.meta.android.mpg.verify.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meta.android.mpg.verify.api.InitCallback;
import com.meta.android.mpg.verify.api.VerifyCallback;
import com.meta.android.mpg.verify.api.VerifyService;
import com.meta.android.mpg.verify.net.HttpClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WrapperVerifier implements VerifyService {

  private Application application;
  private String appKey;
  private String wrapperPrefix;
  private String wrapperAction;
  /**
   * Atomic so a flag set in the key-check callback is seen by verify on any thread.
   */
  private AtomicBoolean verified = new AtomicBoolean(false);

  private WrapperVerifier(){}

  private static class InstanceHolder {
    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization makes that creation happen once.
     */
    private final static VerifyService INSTANCE = new WrapperVerifier();
  }

  public static VerifyService getInstance() {
    return WrapperVerifier.InstanceHolder.INSTANCE;
  }

  @Override
  public void init(final Application application,final String appKey,final InitCallback callback) {
    this.application = application;
    this.appKey = appKey;
    // The fields are assigned first because initChannel does nothing while application is null.
    initChannel();

    KeyVerifier.verify(application.getPackageName(), appKey, new HttpClient.HttpCallback() {
      @Override
      public void onSuccess() {
        verified.set(true);
        WrapperBridge.getInstance().attach(application);
        if (callback != null) {
          callback.onResult("success");
        }
      }


      @Override
      public void onError(String errMsg) {
        verified.set(false);
        if (callback != null) {
          String result;
          // HttpClient.post reports a non-200 return_code as "errCode: N", so such messages map to
          // a failed check and anything else to a network problem.
          if (errMsg.contains("errCode")) {
            result = "verification failed";
          } else {
            result = "network error";
          }
          callback.onResult(result);
        }
      }
    });
  }

  @Override
  public void verify(Context context, int pos, VerifyCallback callback) {
    if (!verified.get()) {
      if (callback != null) {
        callback.onResult("uninitialized verification");
      }
      return;
    }
    if (context != null) {
      Intent intent = new Intent();
      String pkg = context.getPackageName();
      intent.putExtra("mpg_cm_pkg", pkg);
      intent.putExtra("mpg_cm_key", appKey);
      intent.putExtra("mpg_cm_pos", pos);


      Intent wrapperIntent = new Intent();
      // The payload travels as a nested intent in EXTRA_INTENT; NEW_TASK is needed because the
      // context may not be an activity.
      wrapperIntent.putExtra(Intent.EXTRA_INTENT, intent);
      wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Example: channel package "com.foo" gives action "com.foo.mpg.cm.wrapper", which is tried
      // before the default action.
      if (tryChannelIntent()) {
        wrapperIntent.setAction(buildWrapperAction());
        startWrapper(context, callback, wrapperIntent);
      } else if (tryWrapperIntent()) {
        wrapperIntent.setAction("com.meta.mpg.cm.wrapper");
        startWrapper(context, callback, wrapperIntent);
      } else if (callback != null) {
        callback.onResult("version not support");
      }

    } else {
      if (callback != null) {
        callback.onResult("paramter invalid");
      }
    }
  }


  private void startWrapper(Context context, VerifyCallback callback, Intent intent) {
    if (context != null && intent != null) {
      WrapperBridge.getInstance().setCallback(callback);
      context.startActivity(intent);
    } else {
      if (callback != null) {
        callback.onResult("paramter invalid");
      }

    }

  }

  private boolean canResolve(Context context, Intent intent) {
    if (context != null && intent != null) {

      try {
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities declaring the default category, which an
        // implicit startActivity requires; any lookup error counts as not resolvable.
        return resolves != null && !resolves.isEmpty();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }

  private void initChannel() {
    if (application != null) {
      ChannelResolver.resolve(application);
      wrapperPrefix = currentChannel();
      wrapperAction = buildWrapperAction();
    }
  }

  /**
   * 渠道包intent
   */
  private boolean tryChannelIntent() {
    if (application != null && !TextUtils.isEmpty(wrapperAction)) {
      Intent intent = new Intent(wrapperAction);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return canResolve(application, intent);
    }
    return false;
  }

  /**
   * 默认wrapperIntent
   */
  private boolean tryWrapperIntent() {
    if (application != null) {
      Intent intent = new Intent("com.meta.mpg.cm.wrapper");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return canResolve(application, intent);
    }
    return false;
  }

  public String currentChannel() {
    String pkg = ChannelResolver.getChannelPackage();
    // Empty unless the cache path matched and a package name was found.
    return ChannelResolver.isInCacheDir() && !TextUtils.isEmpty(pkg) ? pkg : "";
  }

  public String buildWrapperAction() {
    if (!TextUtils.isEmpty(wrapperPrefix)) {
      StringBuilder builder = new StringBuilder();
      return builder.append(wrapperPrefix).append(".mpg.cm.wrapper").toString();
    } else {
      return "";
    }
  }

}
