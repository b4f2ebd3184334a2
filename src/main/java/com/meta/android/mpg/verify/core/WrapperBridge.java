/*
 * Connects the wrapper's result broadcast to the caller waiting for it. attach registers a
 * receiver on the application for the com.meta.mpg.cm.result action, and setCallback stores the
 * callback to answer. onReceive passes the mpg_cm_result extra to that callback. The single
 * instance is created lazily through the holder class.
 */
package com.meta.android.mpg.verify.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meta.android.mpg.verify.api.VerifyCallback;

/**
 * Receives the wrapper activity's result broadcast and hands it to the pending callback once.
 */
public final class WrapperBridge {

  private VerifyCallback callback;
  private Application attachedTo;

  private static class InstanceHolder {
    private final static WrapperBridge INSTANCE = new WrapperBridge();
  }

  public static WrapperBridge getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The callback is taken and cleared before it is called, so a second broadcast for the same
      // request finds null and is ignored.
      VerifyCallback pending = callback;
      callback = null;
      if (pending != null) {
        pending.onResult(intent.getStringExtra("mpg_cm_result"));
      }
    }
  };

  public synchronized void attach(Application application) {
    // A repeat call with the same application returns at once, so the receiver is not registered
    // twice on it.
    if (attachedTo == application) {
      return;
    }
    attachedTo = application;
    IntentFilter filter = new IntentFilter("com.meta.mpg.cm.result");
    // the wrapper runs in another app, so the receiver must be exported
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      application.registerReceiver(receiver, filter);
    }
  }

  /**
   * Replaces any callback still pending. It must be set before the wrapper can answer, or the
   * broadcast finds none.
   */
  public void setCallback(VerifyCallback callback) {
    this.callback = callback;
  }
}
