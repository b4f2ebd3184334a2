package com.meta.router;

import android.content.Context;
import android.content.Intent;

import com.meta.router.interfaces.business.home.IHomeModule;
import com.meta.router.interfaces.business.login.ILoginModule;
import com.meta.router.interfaces.business.play.IPlayModule;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the launcher app's module registry. Its one module set does the plain Android thing
 * where there is one (home screen, broadcast) and keeps the other calls for a caller to see.
 */
public final class ModulesMgr {

    public static final ModulesMgr INSTANCE = new ModulesMgr();

    public final HostModules modules = new HostModules();

    /**
     * The host's context, set when the host shows its float view.
     */
    public Context hostContext;

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> clazz) {
        return clazz.isInstance(modules) ? (T) modules : null;
    }

    public final class HostModules implements IHomeModule, ILoginModule, IPlayModule {
        public String loginAppKey;
        public Function1<Object, Object> refreshCallback;

        @Override
        public void goHome(Context context) {
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void gotoLogin(Context context, String appKey) {
            loginAppKey = appKey;
        }

        @Override
        public void refreshUserInfo(Function1<Object, Object> callback) {
            refreshCallback = callback;
        }

        @Override
        public void sendBroadcast(Intent intent) {
            hostContext.sendBroadcast(intent);
        }
    }
}
