package com.meta.android.mpg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.util.WindowViews;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import launcher.LauncherServer;

/**
 * The stand-in servers, shared by the tests of one JVM, and waits on the main looper.
 */
public final class TestSupport {

    private static LauncherServer server;

    public static synchronized LauncherServer server() throws Exception {
        if (server == null) {
            server = new LauncherServer();
            System.setProperty("mpg.server", server.start());
        }
        return server;
    }

    /**
     * Runs the main looper, a virtual second at a time, until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached");
            }
            step();
        }
    }

    /**
     * Lets requests in flight finish: what a test then sees is what the SDK did.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Removes the popups a test left open: the SDK reuses its popup views in the next test.
     */
    public static void closeWindows() {
        for (View root : WindowViews.getViews()) {
            try {
                ((WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(root);
            } catch (IllegalArgumentException e) {
                // removed already, with the window it belonged to
            }
        }
    }

    /**
     * The view with this id in any attached popup window, or null.
     */
    public static View windowView(Context context, String idName) {
        for (View root : WindowViews.getViews()) {
            View view = root.findViewById(ResourceUtil.getId(context, idName));
            if (view != null && root.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    public static String windowText(Context context, String idName) {
        View view = windowView(context, idName);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
