/*
 * Main-thread task posted by LoadingManager.show: builds the loading view first, then displays it.
 */
package com.meta.android.mpg.common.api.login;

import android.app.Activity;

class ShowLoadingRunnable implements Runnable {
    Activity activity;
    LoadingManager loadingManager;

    @Override
    public void run() {
        loadingManager.initView(activity);

        PopupManager.getInstance().displayAsync(activity, loadingManager.view, 0);
    }
}
