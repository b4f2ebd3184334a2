/*
 * Builds analytics events as ordered key-value maps and posts them as JSON to a fixed endpoint.
 * Each StatsEvent fills itself on creation with type, internal flag, app, device, network and user
 * fields, a timestamp and a random id. Callers add fields with put and call send, which queues the
 * event on one background thread. A main-thread handler, once started by scheduleFlush, reports a
 * user-state event every five minutes.
 */
package com.meta.android.mpg.common.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.meta.android.mpg.common.net.HttpClient;
import com.meta.android.mpg.common.net.ResultCallback;
import com.meta.android.mpg.common.params.AppInfoCollector;
import com.meta.android.mpg.common.params.DeviceInfoCollector;
import com.meta.android.mpg.common.params.NetworkInfoCollector;
import com.meta.android.mpg.common.params.UserInfoCollector;
import com.meta.android.mpg.common.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class StatsReporter {

  public enum EventType {
    LOGIN("event_intermodal_sdk_login", "login_state"),
    LOGINSUCCESS("event_intermodal_sdk_login_success", "login_state_success"),
    LOGINFAIL("event_intermodal_sdk_login_fail", "login_state_fail"),
    PAY("event_intermodal_sdk_pay", "pay_state"),
    PAYSUCCESS("event_intermodal_sdk_pay_success",  "pay_state_success"),
    PAYFAIL("event_intermodal_sdk_pay_fail", "pay_state_fail"),
    USERPLAYTIME("event_intermodal_sdk_user_play_time", "user_play_time"),
    USERSTATE("event_intermodal_sdk_user_state", "user_state");

    /**
     * Only eventName is kept; it becomes the "kind" field of each event.
     */
    private String eventName;
    EventType(String eventName, String param) {
      this.eventName = eventName;
    }
  }

  /**
   * A single worker thread runs sends one at a time in submission order.
   */
  private static Executor executor = Executors.newSingleThreadExecutor();

  private static Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      if (message.what == 1000) {
        // Rescheduling before tracking keeps the loop going; each scheduleFlush call queues
        // another pending message, so repeated calls run extra loops side by side.
        scheduleFlush();
        EventTracker.trackUserState();
      }

    }
  };

  public static void scheduleFlush() {
    // 300000 ms is five minutes between user-state reports.
    uiHandler.sendEmptyMessageDelayed(1000, 300000);
  }

  public static class StatsEvent implements Runnable {

    private int retryCount = 1;
    private Map<String, Object> fields = new LinkedHashMap<>();

    private StatsEvent(EventType eventType) {
      fields.put("kind", eventType.eventName);
      fields.put("internal", ChannelState.isEnabled());
      new AppInfoCollector().collect(fields);
      new DeviceInfoCollector().collect(fields);
      new NetworkInfoCollector().collect(fields);
      new UserInfoCollector().collect(fields);
      // Timestamp and id are put after the collectors run, so they replace any same-named keys the
      // collectors added.
      this.fields.put("local_timestamp", System.currentTimeMillis());
      this.fields.put("kind_event_id", UUID.randomUUID().toString());
    }

    public static StatsEvent create(EventType eventType) {
      return new StatsEvent(eventType);
    }

    public StatsEvent put(String key, Object value) {
      // An existing key, including one set by a collector, is overwritten; returning this allows
      // chaining.
      fields.put(key, value);
      return this;
    }

    public void send() {
      executor.execute(this);
    }

    @Override
    public void run() {
      HashMap<String, String> params = new HashMap<>();
      params.put("log",  new Gson().toJson(fields));
      HttpClient.post("https://push.example/intermodal", params, new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
          Logger.log("Stats", "Success");
          retryCount = 1;
        }

        @Override
        public void onFail(String errMsg) {
          Logger.log("Stats", errMsg);
          ++retryCount;
          // With retryCount starting at 1, the first failure makes it 2 and resends, a second
          // failure makes it 3 and stops, so each event is tried at most twice.
          if (retryCount <= 2) {
            run();
          }
        }
      }, null);
    }
  }

}
