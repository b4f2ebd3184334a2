/*
 * Started service that schedules one delayed maintenance check on the main thread. start packs a
 * delay into the intent's "time" extra and starts the service through the application held by
 * UserSession. onStartCommand turns MaintainManager auto-retry on and replaces any pending check
 * with one due after that delay, which then calls checkMaintainState(true). stop ends the service,
 * and onDestroy cancels the pending check and turns auto-retry off.
 */
package com.meta.android.mpg.common.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.meta.android.mpg.common.api.login.MaintainManager;
import com.meta.android.mpg.common.api.login.UserSession;
import com.meta.android.mpg.common.util.Logger;

public class MaintainService extends Service {

    /**
     * Main-looper handler, so the check runs on the UI thread; message 1200 is the only one
     * handled, and it is posted only from onStartCommand, never re-posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1200) {
                //每小时
                Logger.log("MESSAGE_NEXT_HOUR_TIME");
                MaintainManager.getInstance().checkMaintainState(true);
            }
        }
    };

    public static void stop() {
        if (UserSession.getInstance().getApplication() != null) {
            Intent intent = new Intent(UserSession.getInstance().getApplication(), MaintainService.class);
            UserSession.getInstance().getApplication().stopService(intent);
        }
    }

    /**
     * time is the delay in milliseconds handed to sendEmptyMessageDelayed; with no application set
     * in UserSession nothing is started and the call is only logged.
     */
    public static void start(long time) {
        //判断是否需要启动服务
        if (UserSession.getInstance().getApplication() != null) {
            Logger.log("MaintainService", "startThis", time);

            Intent intent = new Intent(UserSession.getInstance().getApplication(), MaintainService.class);
            Bundle bundle = new Bundle();
            bundle.putLong("time", time);
            intent.putExtras(bundle);
            UserSession.getInstance().getApplication().startService(intent);
        } else {
            Logger.log("MaintainService", "startThis", time, "Application==null");
        }
    }

    public MaintainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MaintainService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MaintainService", "onDestroy");
        handler.removeMessages(1200);
        MaintainManager.getInstance().setAutoRetry(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("MaintainService", "onStartCommand", startId);
        // a restarted sticky service receives a null intent
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            MaintainManager.getInstance().setAutoRetry(true);
            // Clearing first keeps at most one check pending, so a second start restarts the
            // countdown instead of adding another check.
            handler.removeMessages(1200);
            handler.sendEmptyMessageDelayed(1200, bundle.getLong("time"));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
