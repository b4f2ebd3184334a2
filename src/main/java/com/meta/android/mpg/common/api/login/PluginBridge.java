/*
 * Singleton that calls into the hosting app's own classes by reflection, using the class loader of
 * a context taken from a view on screen. fetchContext scans the window views for one whose string
 * form contains "QuitGameFloatView" and takes the context of its first child. The first bridge
 * call stores that context weakly in contextRef, and later calls reuse it. sendBroadcast, goHome,
 * login and refreshUserInfo each load an interface by name, ask the host's ModulesMgr singleton
 * for its implementation and invoke one method on it; loadVersionInfo reads two static constants
 * instead. Each returns true on success and false after logging any Throwable.
 */
package com.meta.android.mpg.common.api.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.util.Logger;
import com.meta.android.mpg.common.util.WindowViews;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class PluginBridge {

    private static final String LOG_TAG = "PluginBridge";

    /**
     * Filled only by loadVersionInfo. The value 0 means "not loaded yet", and getVersionCode uses
     * it as its trigger to load.
     */
    private int versionCode;
    private String versionName;

    /**
     * Set by the first bridge call from fetchContext and reused by later calls. It is weak, so the
     * bridge alone does not keep the host's context alive.
     */
    private WeakReference<Context> contextRef;

    private static class InstanceHolder {
        // 单例
        private static PluginBridge instance = new PluginBridge();
    }

    private PluginBridge() {

    }

    public static PluginBridge getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns only the direct children of view, in index order. A view that is not a ViewGroup, or
     * an empty group, yields an empty list, and fetchContext then moves on to the next view.
     */
    private List<View> collectChildViews(View view) {
        List<View> childViews = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                childViews.add(viewGroup.getChildAt(i));
            }
        }
        return childViews;
    }

    /**
     * Finds a context belonging to the host by matching window views on their toString text,
     * without loading the floating view's class. The loop stops at the first match that has
     * children. It returns null when WindowViews gives no list, when no match has children, or
     * when anything throws.
     */
    private Context fetchContext() {
        Context ctx = null;

        try {
            ArrayList<View> views = WindowViews.getViews();
            if (views == null) {
                Logger.log(LOG_TAG + "没有拿到的view列表");
                return null;
            }
            Logger.log(LOG_TAG + "拿到的view列表" + views.size());

            for (View view : views) {
                // View.toString starts with the view's class name, so a substring test is enough
                // to identify the floating view.
                if (view.toString().contains("QuitGameFloatView")) {
                    Logger.log(LOG_TAG, "QuitGameFloatView", view.toString());
                    List<View> childViews = collectChildViews(view);
                    if (!childViews.isEmpty()) {
                        // Takes the context of the first child rather than the floating view's own
                        // context.
                        ctx = childViews.get(0).getContext();
                        Logger.log(LOG_TAG, "context", ctx);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.log("fetchContext Exception", e.toString());
        }

        return ctx;
    }

    /**
     * Passes intent to the host's IPlayModule.sendBroadcast. Classes are loaded with initialize
     * set to false through the cached context's class loader, so they resolve in the host's
     * loader. Any failure returns false after logging, including a missing class, method or field,
     * a cleared context, or an exception from the call itself.
     */
    public boolean sendBroadcast(Intent intent) {

        // the context is fetched only once and then cached
        if (contextRef == null) {
            contextRef = new WeakReference<>(fetchContext());
        }

        try {

            // get IPlayModule class
            Class<?> clazz = Class.forName("com.meta.router.interfaces.business.play.IPlayModule",
                    false, contextRef.get().getClassLoader());
            // get sendBroadcast(Intent intent)
            Method sendBroadcast = clazz.getMethod("sendBroadcast", Intent.class);

            // get ModulesMgr's get() method
            Class<?> clazzModuleMgr = Class.forName("com.meta.router.ModulesMgr", false
                    , contextRef.get().getClassLoader());
            Method getModule = clazzModuleMgr.getMethod("get", Class.class);
            // INSTANCE is read as a public static field with a null receiver, so ModulesMgr must
            // expose its singleton that way.
            Field modulesMgrInstance = clazzModuleMgr.getField("INSTANCE");
            Object modulesMgr = modulesMgrInstance.get(null);
            // get takes the interface Class and returns the registered implementation, which
            // becomes the receiver for the final invoke.
            Object module = getModule.invoke(modulesMgr, clazz);
            Logger.log(LOG_TAG, "sendBroadcast", module);
            sendBroadcast.invoke(module, intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();

            Logger.log(LOG_TAG, "invokeSendBroadcast Exception", e.toString());
            return false;
        }
    }

    /**
     * Returns 0 whenever ChannelState is disabled, without any reflection. Otherwise loading is
     * lazy: while versionCode is still 0, every call retries loadVersionInfo, so a failed load is
     * attempted again on the next call.
     */
    public int getVersionCode() {
        if (ChannelState.isEnabled()) {
            if (versionCode == 0) {
                loadVersionInfo();
            }
            return versionCode;
        } else {
            return 0;
        }
    }

    /**
     * Follows the same lookup steps as sendBroadcast, but against IHomeModule, and passes the
     * cached context itself to goHome.
     */
    public boolean goHome() {

        // the context is fetched only once and then cached
        if (contextRef == null) {
            contextRef = new WeakReference<>(fetchContext());
        }

        try {

            // get IHomeModule class
            Class<?> clazz = Class.forName("com.meta.router.interfaces.business.home.IHomeModule",
                    false, contextRef.get().getClassLoader());
            // get goHome(Context context)
            Method goHome = clazz.getMethod("goHome", Context.class);

            // get ModulesMgr's get() method
            Class<?> clazzModuleMgr = Class.forName("com.meta.router.ModulesMgr", false
                    , contextRef.get().getClassLoader());
            Method getModule = clazzModuleMgr.getMethod("get", Class.class);
            Field modulesMgrInstance = clazzModuleMgr.getField("INSTANCE");
            Object modulesMgr = modulesMgrInstance.get(null);
            Object module = getModule.invoke(modulesMgr, clazz);
            Logger.log(LOG_TAG, "goHome", module);
            goHome.invoke(module, contextRef.get());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();

            Logger.log(LOG_TAG, "invokeGoHome Exception", e.toString());
            return false;
        }
    }

    /**
     * Opens the host's login flow through ILoginModule.gotoLogin with the cached context and
     * UserSession's app key. The key is null until UserSession.init has run.
     */
    public boolean login() {
        // the context is fetched only once and then cached
        if (contextRef == null) {
            contextRef = new WeakReference<>(fetchContext());
        }

        try {

            // get ILoginModule class
            Class<?> clazz = Class.forName("com.meta.router.interfaces.business.login.ILoginModule",
                    false
                    , contextRef.get().getClassLoader());
            // get gotoLogin(Context, String) method
            Method gotoLogin = clazz.getMethod("gotoLogin", Context.class, String.class);

            // get ModulesMgr's get() method
            Class<?> clazzModuleMgr = Class.forName("com.meta.router.ModulesMgr", false
                    , contextRef.get().getClassLoader());
            Method getModule = clazzModuleMgr.getMethod("get", Class.class);
            Field modulesMgrInstance = clazzModuleMgr.getField("INSTANCE");
            Object modulesMgr = modulesMgrInstance.get(null);
            Object module = getModule.invoke(modulesMgr, clazz);
            Logger.log(LOG_TAG, "gotoLogin", module);
            gotoLogin.invoke(module, contextRef.get(), UserSession.getInstance().getAppKey());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();

            Logger.log(LOG_TAG, "invokeLogin Exception", e.toString());
            return false;
        }
    }

    /**
     * Reads META_VERSION_CODE as an int and META_VERSION_NAME through String.valueOf, both as
     * static fields of the host's LibBuildConfig. A null name becomes the text "null". If loading
     * throws, the fields keep their earlier values and the method returns false.
     */
    public boolean loadVersionInfo() {
        // the context is fetched only once and then cached
        if (contextRef == null) {
            contextRef = new WeakReference<>(fetchContext());
        }

        try {

            // get LibBuildConfig class
            Class<?> clazz = Class.forName("com.meta.config.LibBuildConfig", false,
                    contextRef.get().getClassLoader());
            Field metaVersionCode = clazz.getField("META_VERSION_CODE");
            Field metaVersionName = clazz.getField("META_VERSION_NAME");
            versionCode = metaVersionCode.getInt(null);
            versionName = String.valueOf(metaVersionName.get(null));
            Logger.log(LOG_TAG, "versionCode", versionCode, "versionName", versionName);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();

            Logger.log(LOG_TAG, "invokeMetaConfig Exception", e.toString());
            return false;
        }
    }

    /**
     * Calls ILoginModule.refreshUserInfo with a Kotlin Function1 proxy as its callback. Function1
     * is loaded from the host's loader and the proxy is created in that same loader, because
     * getMethod and invoke need the host's own Function1 type. RealNameManager calls this after a
     * real-name submission is accepted.
     */
    public boolean refreshUserInfo() {
        // the context is fetched only once and then cached
        if (contextRef == null) {
            contextRef = new WeakReference<>(fetchContext());
        }

        try {

            // build InvocationHandler
            InvocationHandler invocationHandler = new ReflectiveHandler();

            // get ILoginModule class
            Class<?> clazz = Class.forName("com.meta.router.interfaces.business.login.ILoginModule",
                    false
                    , contextRef.get().getClassLoader());

            // build a Function1 proxy backed by the invocation handler
            Class<?> clazzParameter = Class.forName("kotlin.jvm.functions.Function1", false,
                    contextRef.get().getClassLoader());
            Object proxyInstance = Proxy.newProxyInstance(contextRef.get().getClassLoader()
                    , new Class[]{clazzParameter},
                    invocationHandler);
            Method refreshUserInfo = clazz.getMethod("refreshUserInfo", clazzParameter);

            // get ModulesMgr's get() method
            Class<?> clazzModuleMgr = Class.forName("com.meta.router.ModulesMgr", false
                    , contextRef.get().getClassLoader());
            Method getModule = clazzModuleMgr.getMethod("get", Class.class);
            Field modulesMgrInstance = clazzModuleMgr.getField("INSTANCE");
            Object modulesMgr = modulesMgrInstance.get(null);
            Object module = getModule.invoke(modulesMgr, clazz);
            // The proxy's answer only reaches ReflectiveHandler's log; this method returns true as
            // soon as the call itself succeeds.
            refreshUserInfo.invoke(module, proxyInstance);
            Logger.log(LOG_TAG, "refreshUserInfo invoke");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();

            Logger.log(LOG_TAG, "invokeMetaRefreshUserInfo Exception", e.toString());
            return false;
        }
    }

    /**
     * Backs the Function1 proxy. A call to invoke logs and returns its single argument unchanged.
     * Any other method name returns null, and a Throwable is logged rather than rethrown.
     */
    class ReflectiveHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {


                Logger.log(LOG_TAG, "InvocationHandler invoke", method.getName(), args[0]);
                if("invoke".equals(method.getName())){
                    return args[0];
                }
            } catch (Throwable e) {
                e.printStackTrace();

                Logger.log(LOG_TAG, "InvocationHandler Exception", e.toString());
            }
            return null;
        }
    }
}
