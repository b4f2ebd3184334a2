/*
 * Connects the game to the SDK. init hands the application and app credentials to UserSession,
 * registers lifecycle callbacks and schedules StatsReporter's flush, and login passes an activity
 * and callback on to LoginImpl. Of the lifecycle callbacks, only onActivityResumed has a body: it
 * records each resumed activity in ActivityHolder.
 */
package com.meta.android.mpg.common.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meta.android.mpg.common.api.login.LoginImpl;
import com.meta.android.mpg.common.api.login.UserSession;
import com.meta.android.mpg.common.core.StatsReporter;

/**
 * The game's entry points: init once from the Application, then login from an Activity.
 */
public class MpgApi {

    public static void init(Application application, String appId, String appKey) {
        UserSession.getInstance().init(application, appId, appKey);
        // Only activities resumed after this registration are recorded. One already in the
        // foreground stays unrecorded until it resumes again.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityHolder.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        StatsReporter.scheduleFlush();
    }

    public static void login(Activity activity, AuthCallback callback) {
        LoginImpl.getInstance().login(activity, callback);
    }
}
