package com.meta.router.interfaces.business.login;

import android.content.Context;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the launcher app's login module, reached by PluginBridge through reflection.
 */
public interface ILoginModule {

    void gotoLogin(Context context, String appKey);

    void refreshUserInfo(Function1<Object, Object> callback);
}
