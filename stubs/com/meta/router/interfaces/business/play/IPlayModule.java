package com.meta.router.interfaces.business.play;

import android.content.Intent;

/**
 * Stand-in for the launcher app's play module, reached by PluginBridge through reflection.
 */
public interface IPlayModule {

    void sendBroadcast(Intent intent);
}
