/*
 * Static flag and channel name exposed through getters; StatsReporter stamps the flag into each
 * event as "internal".
 */
package com.meta.android.mpg.common.core;

/**
 * 内测状态
 */
public final class ChannelState {

  private static boolean enabled;
  private static String channel;

  /**
   * 内测模式
   */
  public static boolean isEnabled() {
    return enabled;
  }


  /**
   * 内测渠道
   */
  public static String getChannel() {
    return channel;
  }

}
