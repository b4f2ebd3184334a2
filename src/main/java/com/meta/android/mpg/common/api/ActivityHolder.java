/*
 * Singleton that remembers the last Activity passed to setActivity through a weak reference, so
 * holding it never keeps that Activity alive; getActivity yields null before any set or once the
 * Activity has been collected.
 */
package com.meta.android.mpg.common.api;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {

    private WeakReference<Activity> activity = null;

    private static class InstanceHolder {
        private static final ActivityHolder instance = new ActivityHolder();
    }

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return InstanceHolder.instance;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        if (activity != null) {
            return activity.get();
        }
        return null;
    }
}
