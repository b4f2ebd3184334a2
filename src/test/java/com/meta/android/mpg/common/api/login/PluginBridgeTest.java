/*
 * Checks that PluginBridge can reach the host modules only while a QuitGameFloatView is showing.
 * With the view shown, every bridge call returns true and has a visible effect: a home intent, the
 * app key handed to ModulesMgr, a broadcast, or a refresh callback. Without the view, each call
 * returns false and getVersionCode gives 0. setUp clears the bridge's cached context so each test
 * performs its own lookup.
 */
package com.meta.android.mpg.common.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meta.android.mpg.common.api.MpgApi;
import com.meta.router.ModulesMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import launcher.QuitGameFloatView;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {

    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MpgApi.init(app, "app-id", "app-key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the bridge looks its context up once per process: each test starts from a new lookup
        Field contextRef = PluginBridge.class.getDeclaredField("contextRef");
        contextRef.setAccessible(true);
        contextRef.set(PluginBridge.getInstance(), null);
    }

    @Test
    public void reachesTheHostModulesThroughTheFloatView() {
        // Showing the float view is what gives the bridge something to reach. It is dismissed at
        // the end of the test.
        QuitGameFloatView floatView = QuitGameFloatView.show(game);
        PluginBridge bridge = PluginBridge.getInstance();

        assertTrue(bridge.goHome());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        assertTrue(bridge.login());
        // login hands the key given to MpgApi.init in setUp to the host modules.
        assertEquals("app-key", ModulesMgr.INSTANCE.modules.loginAppKey);

        assertTrue(bridge.sendBroadcast(new Intent("com.meta.sdk.BUTTON_CLICK")));
        assertEquals("com.meta.sdk.BUTTON_CLICK", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The callback is nulled first, so the non-null check proves refreshUserInfo installed a
        // new one. Invoking it returns its argument unchanged.
        ModulesMgr.INSTANCE.modules.refreshCallback = null;
        assertTrue(bridge.refreshUserInfo());
        assertNotNull(ModulesMgr.INSTANCE.modules.refreshCallback);
        assertEquals("user", ModulesMgr.INSTANCE.modules.refreshCallback.invoke("user"));

        assertTrue(bridge.loadVersionInfo());
        floatView.dismiss(game);
    }

    @Test
    public void failsWithoutTheFloatView() {
        PluginBridge bridge = PluginBridge.getInstance();
        assertFalse(bridge.goHome());
        assertFalse(bridge.login());
        assertFalse(bridge.sendBroadcast(new Intent("com.meta.sdk.BUTTON_CLICK")));
        assertFalse(bridge.refreshUserInfo());
        assertFalse(bridge.loadVersionInfo());
        // Without the float view, getVersionCode falls back to 0.
        assertEquals(0, bridge.getVersionCode());
    }
}
