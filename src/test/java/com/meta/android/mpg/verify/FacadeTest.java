/*
 * Checks Facade, which checks the app key against LauncherServer in init and then hands
 * verification to a wrapper activity. Answers are strings delivered to a callback into answers.
 * init is awaited because its answer comes from a request, while verify either answers at once
 * with an error or starts the wrapper and answers later, when a result broadcast arrives. Wrapper
 * activities are registered with the shadow package manager so intent resolution can find them.
 */
package com.meta.android.mpg.verify;

import static com.meta.android.mpg.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import launcher.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    private LauncherServer server;
    private Application app;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Only "good-key" is accepted for this package.
        server.registerKey(app.getPackageName(), "good-key");
    }

    @After
    public void tearDown() {
        // initChecksTheKey points mpg.server at a closed port; this restores the real server for
        // later tests.
        System.setProperty("mpg.server", server.url());
    }

    private String init(Application application, String appKey) {
        answers.clear();
        Facade.init(application, appKey, answers::add);
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private String verify(Context context) {
        answers.clear();
        // The position 7 is passed through to the wrapper as the mpg_cm_pos extra.
        Facade.verify(context, 7, answers::add);
        // A null return means verify gave no immediate answer, which happens when the wrapper was
        // started.
        return answers.isEmpty() ? null : answers.get(0);
    }

    private void registerWrapper(String action) {
        ComponentName wrapper = new ComponentName("com.wrapper.app", "com.wrapper.app.WrapperActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wrapper);
        IntentFilter filter = new IntentFilter(action);
        // Without the DEFAULT category, an implicit activity intent would not match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wrapper, filter);
    }

    @Test
    public void initChecksTheKey() throws Exception {
        assertEquals("verification failed", init(app, "bad-key"));
        // A failed init leaves Facade uninitialized, so verify refuses to run.
        assertEquals("uninitialized verification", verify(app));
        assertEquals("success", init(app, "good-key"));

        // The socket is closed when the try block ends, so the port refuses connections and init
        // reports "network error".
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("mpg.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        assertEquals("network error", init(app, "good-key"));
        // A network failure after a successful init also leaves Facade uninitialized.
        assertEquals("uninitialized verification", verify(app));
    }

    @Test
    public void verifyStartsTheWrapperAndItsResultComesBack() {
        assertEquals("success", init(app, "good-key"));
        // With no wrapper installed, verify answers "version not support"; a null context is
        // refused before that check.
        assertEquals("version not support", verify(app));
        assertEquals("paramter invalid", verify(null));

        registerWrapper("com.meta.mpg.cm.wrapper");
        assertNull(verify(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meta.mpg.cm.wrapper", started.getAction());
        // The wrapper receives the real request as a nested intent in EXTRA_INTENT, carrying the
        // package name, the key and the position.
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getPackageName(), inner.getStringExtra("mpg_cm_pkg"));
        assertEquals("good-key", inner.getStringExtra("mpg_cm_key"));
        assertEquals(7, inner.getIntExtra("mpg_cm_pos", 0));

        // the wrapper's result reaches the callback once
        app.sendBroadcast(new Intent("com.meta.mpg.cm.result").putExtra("mpg_cm_result", "verified"));
        await(() -> !answers.isEmpty());
        // A second result after the first one is ignored, so the callback fires only once per
        // verify.
        app.sendBroadcast(new Intent("com.meta.mpg.cm.result").putExtra("mpg_cm_result", "again"));
        TestSupport.settle();
        assertEquals(List.of("verified"), answers);
    }

    /**
     * A game run from a channel app's cache dir (/data/data/PKG/l/d/...) prefers PKG's wrapper.
     */
    static class ChannelApp extends Application {
        ChannelApp(Context base) {
            // Wraps the Robolectric application, so only the cache directory differs from the real
            // app.
            attachBaseContext(base);
        }

        @Override
        public File getCacheDir() {
            return new File("/data/data/com.channel.app/l/d/cache");
        }
    }

    @Test
    public void channelWrapperComesFirst() {
        // Both the generic wrapper and the channel's own wrapper are registered, and the channel's
        // is started.
        registerWrapper("com.meta.mpg.cm.wrapper");
        registerWrapper("com.channel.app.mpg.cm.wrapper");
        // Init runs with the channel app, whose cache path selects the wrapper; verify itself is
        // given the plain app.
        assertEquals("success", init(new ChannelApp(app), "good-key"));
        assertNull(verify(app));
        assertEquals("com.channel.app.mpg.cm.wrapper", shadowOf(app).getNextStartedActivity().getAction());
    }
}
