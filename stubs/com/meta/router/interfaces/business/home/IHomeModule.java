package com.meta.router.interfaces.business.home;

import android.content.Context;

/**
 * Stand-in for the launcher app's home module, reached by PluginBridge through reflection.
 */
public interface IHomeModule {

    void goHome(Context context);
}
