/*
 * Thin helpers that each build a StatsReporter event of a fixed type, attach the fields for that
 * call and queue the event for sending in the background.
 */
package com.meta.android.mpg.common.core;

import com.meta.android.mpg.common.api.login.UserSession;

/**
 * 跟踪事件
 */
public final class EventTracker {


  public static void trackUserState() {
    StatsReporter.StatsEvent.create(StatsReporter.EventType.USERSTATE).send();
  }


  /**
   * The "phone" field takes the current UserSession extra value at the moment of the call.
   */
  public static void trackLoginSuccess(String loginType) {
    StatsReporter.StatsEvent.create(StatsReporter.EventType.LOGINSUCCESS)
        .put("login_type", loginType)
        .put("phone", UserSession.getInstance().getExtra()).send();
  }

  public static void trackLoginFail(String loginType, int errCode, Object errMsg) {
    StatsReporter.StatsEvent.create(StatsReporter.EventType.LOGINFAIL)
        .put("login_type", loginType)
        .put("err_code", errCode)
        .put("err_msg", errMsg).send();
  }

}
