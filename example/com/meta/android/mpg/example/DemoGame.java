/*
 * Runs the SDK's login flow twice under Robolectric against a LauncherServer started in the same
 * process. The first run is an automatic login of a user already saved in preferences. The second
 * is a login handed in through a MetaEntryActivity intent, built as if the launcher app had sent
 * it. The shared callback counts every answer, success or error, in answers, and waitForAnswer
 * drives the main looper until that count reaches the expected total.
 */
package com.meta.android.mpg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meta.android.mpg.common.ErrorCode;
import com.meta.android.mpg.common.api.AuthCallback;
import com.meta.android.mpg.common.api.MetaEntryActivity;
import com.meta.android.mpg.common.api.MpgApi;
import com.meta.android.mpg.common.core.MessageUtil;
import com.meta.android.mpg.common.util.SdkVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import launcher.LauncherServer;

/**
 * A demo game (no test): logs in through the SDK against the stand-in servers, then plays the
 * launcher app's part once. Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class DemoGame {

    /**
     * Number of AuthCallback answers so far. It only grows, so waitForAnswer is given a running
     * total: 1 after the first login, 2 after the second.
     */
    private int answers;

    /**
     * Both methods print and count, so a failed login also ends the wait instead of running into
     * the timeout.
     */
    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onResult(String uid, String sid, String userName, String userIcon) {
            System.out.println("AuthCallback.onResult(" + uid + ", " + sid + ", " + userName + ", " + userIcon + ")");
            answers++;
        }

        @Override
        public void onError(ErrorCode errorCode) {
            System.out.println("AuthCallback.onError(" + errorCode + ": " + errorCode.getMessage() + ")");
            answers++;
        }
    };

    @Test
    public void play() throws Exception {
        LauncherServer server = new LauncherServer();
        // Set before MpgApi.init and login, so every HttpClient request made from here on has its
        // scheme and host replaced by the server just started.
        System.setProperty("mpg.server", server.start());
        server.addUser("demo-1", "session-1", "玩家一号", "https://img.example/1.png");
        server.saveRealName("demo-1", "张三", "11010519491231002X");
        server.addUser("demo-2", "session-2", "玩家二号", "https://img.example/2.png");
        server.saveRealName("demo-2", "李四", "110105194912310021");

        Application app = RuntimeEnvironment.getApplication();
        // the user that an earlier login saved
        app.getSharedPreferences("mpg_sdk", Context.MODE_PRIVATE).edit()
                .putString("meta_uid", "demo-1").putString("meta_sid", "session-1").apply();
        // Init runs after the saved user is written and before the game activity is built, so the
        // lifecycle callback it registers sees that activity resume.
        MpgApi.init(app, "demo-app-id", "demo-app-key");
        // setup() takes the activity through create, start and resume, and the resume records it
        // in ActivityHolder.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== MpgApi.login, auto-login of the saved user");
        MpgApi.login(game, callback);
        waitForAnswer(1);

        System.out.println("== the launcher app logs demo-2 in and returns to the game");
        String content = "MetaApp://sendReq?type=0&extra=13800000000";
        Intent intent = new Intent(app, MetaEntryActivity.class);
        intent.putExtra("_metaMsg_sdkVersion", SdkVersion.getVersion());
        intent.putExtra("_metaMsg_appPackage", app.getPackageName());
        intent.putExtra("_metaMsg_appKey", "demo-app-id");
        intent.putExtra("_metaMsg_content", content);
        // The checksum covers exactly the version, package, app id and content put in the extras
        // above, so a change to any of them must go into this call too.
        intent.putExtra("_metaMsg_checksum",
                MessageUtil.buildMessage(SdkVersion.getVersion(), app.getPackageName(), "demo-app-id", content));
        // The user handed over as JSON, with the same uid, session and profile that were
        // registered on the server for demo-2.
        intent.putExtra("metaUser", "{\"uid\":\"demo-2\",\"sid\":\"session-2\",\"userName\":\"玩家二号\","
                + "\"userIcon\":\"https://img.example/2.png\"}");
        // Building and resuming MetaEntryActivity with this intent is the only step here that
        // hands over the second login.
        Robolectric.buildActivity(MetaEntryActivity.class, intent).setup();
        waitForAnswer(2);
        server.stop();
    }

    /**
     * Polls for up to ten seconds of wall time. Each round advances the main looper's clock by
     * half a second, running posted callbacks such as HttpClient's results, then sleeps 20 ms so
     * pool threads can progress. At the deadline it returns without failing, so a missing answer
     * shows only as a missing printout.
     */
    private void waitForAnswer(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (answers < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }
}
