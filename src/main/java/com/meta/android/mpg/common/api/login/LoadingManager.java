/*
 * Singleton that shows a loading popup on the main thread and turns it into a login outcome. show
 * posts a ShowLoadingRunnable, which builds the view through initView and displays it via
 * PopupManager. completeLoading later rewrites the text, waits 500 ms, dismisses the popup and
 * reports to LoginImpl.completeLogin. The view is inflated once and reused on later shows.
 */
package com.meta.android.mpg.common.api.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.common.ErrorCode;
import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.util.Logger;

public final class LoadingManager {

    private Handler handler;

    /**
     * Package-private so ShowLoadingRunnable can hand it to PopupManager; inflated with the first
     * activity and kept afterwards.
     */
    View view;

    private DismissCallback callback;

    private TextView contentText;

    interface DismissCallback {
        void onDone();
    }


    private static class LoadingHolder {
        @SuppressLint("StaticFieldLeak")
        private static LoadingManager instance = new LoadingManager();
    }

    private LoadingManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static LoadingManager getInstance() {
        return LoadingHolder.instance;
    }

    /**
     * contentText is looked up again on every call, resetting the text to the upgrade-check
     * message each time the popup is shown.
     */
    final void initView(final Activity activity) {
        Logger.log("LoadingImpl initView", activity);

        if (view == null) {
            view = ResourceUtil.inflateLayout(activity, "mpg_view_loading");
        }
        contentText = view.findViewById(ResourceUtil.getId(activity, "contentTv"));
        contentText.setText(ResourceUtil.getStringValue(activity, "mpg_loading_for_check_upgrade"));
    }

    public void show(final Activity activity) {
        ShowLoadingRunnable runnable = new ShowLoadingRunnable();
        runnable.activity = activity;
        runnable.loadingManager = this;
        handler.post(runnable);
    }



    /**
     * Precondition: initView has already run, otherwise contentText is null. complete picks the
     * welcome text with the user name or the invalid-user text; error is passed on only on
     * failure, where callback, if set, runs after completeLogin.
     */
    void completeLoading(final Activity activity, final boolean complete, final ErrorCode error) {
        Logger.log("LoadingImpl completeLoading", complete);

        if (complete) {
            contentText.setText(ResourceUtil.getFormattedString(activity, "mpg_welcome_back", UserSession.getInstance().getUserName()));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    PopupManager.getInstance().dismissAsync(activity, view);
                    LoginImpl.getInstance().completeLogin(true, null);
                }
            }, 500);
        } else {
            contentText.setText(ResourceUtil.getStringValue(activity, "mpg_user_invalid"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupManager.getInstance().dismissAsync(activity, view);
                    LoginImpl.getInstance().completeLogin(false, error);

                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }, 500);
        }
    }
}
