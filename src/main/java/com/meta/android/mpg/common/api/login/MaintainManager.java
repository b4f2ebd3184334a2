/*
 * Shows the game-maintenance popup and keeps polling the server for maintenance. show inflates a
 * popup view once, fills its title and HTML content, and displays it on the top activity.
 * checkMaintainState asks whether maintenance is on. If so it shows the popup, stops
 * MaintainService and signals the listener's onStart. Otherwise, at startup or on failure, it
 * waits a random delay and calls scheduleNextCheck, which asks for the next check time and starts
 * MaintainService with it. All state sits on one singleton with a main-looper handler.
 */
package com.meta.android.mpg.common.api.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.api.ActionCallback;
import com.meta.android.mpg.common.api.ActivityHolder;
import com.meta.android.mpg.common.api.MaintainService;
import com.meta.android.mpg.common.api.bean.ExtraBean;
import com.meta.android.mpg.common.api.bean.TimeBean;
import com.meta.android.mpg.common.net.ResultCallback;
import com.meta.android.mpg.common.util.Logger;

import java.util.Map;
import java.util.Random;

public final class MaintainManager {

    /**
     * onStart fires when maintenance is shown here or from LoginImpl.checkState. onStop fires when
     * the confirm button is pressed and goHome does not take over.
     */
    private ActionCallback maintainListener;
    private boolean autoRetry = false;
    private static final String TAG = "MaintainManager";
    private TextView contentView;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Button confirmButton;
    private View popupView;
    private TextView titleView;

    // 单例holder，避免多次实例创建
    private static class MaintainHolder {

        private static final MaintainManager instance = new MaintainManager();
    }

    private MaintainManager() {
    }

    public static MaintainManager getInstance() {
        return MaintainHolder.instance;
    }

    private void bindViews(Activity activity) {
        if (activity == null) {
            return;
        }
        // Inflated once and reused. Later calls still re-find the child views and replace the
        // click listener using the given activity.
        if (popupView == null) {
            popupView = ResourceUtil.inflateLayout(activity, "mpg_view_maintain");
        }
        titleView = popupView
                .findViewById(ResourceUtil.getId(activity, "maintainTitleTv"));
        contentView = popupView
                .findViewById(ResourceUtil.getId(activity, "maintainContentTv"));
        confirmButton = popupView
                .findViewById(ResourceUtil.getId(activity, "maintainBtn"));

        // Without this, links in the HTML content would render but not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On an enabled channel goHome is tried first, and onStop fires only when it
                // returns false. Otherwise onStop fires directly.
                if (ChannelState.isEnabled()) {
                    if (!PluginBridge.getInstance().goHome()) {
                        if (maintainListener != null) {
                            maintainListener.onStop();
                        }
                    }
                } else {
                    if (maintainListener != null) {
                        maintainListener.onStop();
                    }
                }
            }
        });
    }

    private Activity getTopActivity() {
        return ActivityHolder.getInstance().getActivity();
    }

    /**
     * The top activity wins; the activity passed in is used only when the holder has none. With
     * neither, nothing is shown. maintainWording needs "title" and "content"; the content is rendered as HTML with clickable
     * links.
     */
    public void show(Activity activity, Map<String, String> maintainWording) {
        if (getTopActivity() != null) {
            activity = getTopActivity();
        }
        if (activity == null) {
            return;
        }
        bindViews(activity);
        // The map itself must be non-null because get is called on it directly.
        titleView.setText(maintainWording.get("title"));
        contentView.setText(Html.fromHtml(maintainWording.get("content")));

        PopupManager.getInstance().displayAsync(activity, popupView, 10);
    }

    public void setAutoRetry(boolean retry) {
        autoRetry = retry;
    }

    private int randomDelay() {
        // Seeded with the current time. The result runs from 0 to 119999 ms, just under two
        // minutes, and spreads clients' retries apart.
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt(120 * 1000);
    }

    public void checkMaintainState(boolean isStartupCheck) {
        MaintainRequests.checkServerStatus(new ResultCallback<ExtraBean>() {
            @Override
            public void onSuccess(ExtraBean result) {
                Logger.log(TAG, "checkMaintainState,onSuccess", result != null ? result.getMap() : null, String.valueOf(result));
                if (result != null && result.getCode() == 200 && result
                        .getMap() != null) {
                    // With no top activity, show draws nothing, but the service is still stopped
                    // and the listener still notified.
                    show(getTopActivity(), result.getMap());
                    MaintainService.stop();
                    if (maintainListener != null) {
                        maintainListener.onStart();

                    }
                } else if (isStartupCheck) {
                    // A non-maintenance reply reschedules only on the startup check. Other checks
                    // stop here and leave scheduling to their caller.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNextCheck();
                        }
                    }, randomDelay());
                }
            }

            @Override
            public void onFail(String e) {
                Logger.log(TAG, "maintainType fail", e);
                // Unlike a normal reply, a failed request always retries after a random delay,
                // whatever isStartupCheck is.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleNextCheck();
                    }
                }, randomDelay());
            }
        });
    }

    public void setListener(ActionCallback listener) {
        maintainListener = listener;
    }

    public ActionCallback getListener() {
        return maintainListener;
    }

    public void scheduleNextCheck() {
        MaintainRequests.getNextCheckServerTime(new ResultCallback<TimeBean>() {
            @Override
            public void onSuccess(TimeBean result) {
                // Without an application in UserSession no service is started, so polling stops.
                if (UserSession.getInstance().getApplication() != null) {
                    long time;
                    if (result != null && result.getCode() == 200) {
                        Logger.log(TAG, "getNextCheckServerTime,onSuccess", result.getTime());
                        if (result.getTime() > 0) {
                            // A positive server time gets the random delay added. A zero, negative
                            // or failed reply uses 900000 ms (15 minutes) plus the delay, so the
                            // service starts after 900000 to 1019999 ms.
                            time = result.getTime() + randomDelay();
                        } else {
                            time = 15 * 60 * 1000 + randomDelay();
                        }
                    } else {
                        time = 15 * 60 * 1000 + randomDelay();
                    }
                    MaintainService.start(time);
                }
            }

            @Override
            public void onFail(String e) {
                Logger.log(TAG, "getServerTime fail ", e);
                if (UserSession.getInstance().getApplication() != null) {
                    MaintainService.start(15 * 60 * 1000 + randomDelay());
                }
            }
        });
    }
}
