/*
 * Singleton that shows and removes popup views as windows added directly to an activity's
 * WindowManager, keyed by an integer view type. displayAsync and dismissAsync post to the main
 * looper, so callers on any thread reach displayView and dismissView on the UI thread. displayView
 * builds the LayoutParams for a type once through createLayoutParams and caches them per type. It
 * then adds the view, or updates it if already attached. The three SparseArrays are touched only
 * inside displayView.
 */
package com.meta.android.mpg.common.api.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.meta.android.mpg.common.util.DisplayUtils;
import com.meta.android.mpg.common.util.Logger;

public final class PopupManager {

    /**
     * Holds the last view shown for each type; displaying the same type again overwrites its
     * entry.
     */
    private SparseArray<View> displayedViews = new SparseArray<>();
    private SparseArray<String> activityNames = new SparseArray<>();
    /**
     * The params built for the first activity that shows a type are reused for every later display
     * of that type.
     */
    private SparseArray<LayoutParams> layoutParamsCache = new SparseArray<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class InstanceHolder {

        private static PopupManager instance = new PopupManager();
    }

    private PopupManager() {

    }

    /**
     * Picks size and position per view type; tablets, as judged by DisplayUtils.isTablet, get a
     * 400dp width instead of full width. For example, type 6 is full width and 400dp tall on a
     * phone, but 400dp wide with wrap-content height on a tablet. Types with no case keep the
     * LayoutParams defaults, apart from the x, format and flags set at the end.
     */
    private LayoutParams createLayoutParams(Context context, int viewType) {

        LayoutParams params = new LayoutParams();
        boolean isTablet = DisplayUtils.isTablet(context);
        switch (viewType) {
            case 0:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = isTablet ? DisplayUtils.dp2px(context, 400.0F) :
                        ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // Only tablets are pushed down by DisplayUtils.getTopOffset; phones sit at y 0.
                params.y = isTablet ? DisplayUtils.getTopOffset(context) : 0;
                break;

            case 1:
            case 2:
            case 7:
            case 9:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = isTablet ? DisplayUtils.dp2px(context, 400.0F) :
                        ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                params.y = 0;
                break;

            case 6:
            case 8:
                int dialogSize = DisplayUtils.dp2px(context, 400.0F);
                params.width = isTablet ? dialogSize :
                        ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = isTablet ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        dialogSize;
                params.gravity = Gravity.CENTER_VERTICAL;
                params.y = 0;
                break;

            // Type 10 fills the full height and sets no gravity.
            case 10:
                params.width = isTablet ? DisplayUtils.dp2px(context, 400.0F) :
                        ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.y = 0;
                break;

            case 4:
            case 5:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.y = DisplayUtils.dp2px(context, 24.0F);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;

            case 3:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.y = DisplayUtils.dp2px(context, 24.0F);
                params.gravity = Gravity.TOP | Gravity.START;
                // FLAG_LAYOUT_NO_LIMITS lets this top-start window extend beyond the screen
                // bounds.
                params.flags += LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                break;

            default:
                break;
        }

        params.x = 0;
        params.format = PixelFormat.RGBA_8888;
        // Every type is made not focusable, so key input stays with the activity underneath.
        params.flags += LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    public static PopupManager getInstance() {

        return InstanceHolder.instance;
    }

    private boolean displayView(Activity activity, View popupView, int viewType) {

        Logger.logWithTag("PopupHelper", "displayView", activity, popupView, viewType);
        if (activity == null || popupView == null) {
            return false;
        }
        LayoutParams params = layoutParamsCache.get(viewType);
        if (params == null) {
            params = createLayoutParams(activity, viewType);
            layoutParamsCache.put(viewType, params);
        }

        displayedViews.put(viewType, popupView);
        activityNames.put(viewType, activity.getClass().getName());

        try {
            // isAttachedToWindow exists only from KitKat on, so before that every call adds. On
            // newer releases an attached view is updated in place, because adding the same view a
            // second time would make WindowManager throw.
            if (VERSION.SDK_INT >= VERSION_CODES.KITKAT && popupView.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(popupView, params);
            } else {
                activity.getWindowManager().addView(popupView, params);
            }
        } catch (Throwable t) {
            // Any failure from the window manager is logged and reported as false.
            Logger.logWithTag("PopupHelper", "displayView", t);
            return false;
        }
        return true;
    }

    /**
     * The boolean from displayView is dropped, so callers of this method never see a failure.
     */
    void displayAsync(final Activity activity, final View popupView, final int viewType) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                displayView(activity, popupView, viewType);
            }
        });
    }

    void dismissAsync(final Activity activity, final View popupView) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissView(activity, popupView);
            }
        });
    }

    /**
     * Below KitKat the view is removed without checking, and an error from a view that was never
     * added is caught. From KitKat on it is removed only when attached; otherwise the method
     * returns false. It returns true only after a removal succeeds.
     */
    boolean dismissView(Activity activity, View popupView) {

        Logger.logWithTag("PopupHelper", "dismissView", activity, popupView);
        if (activity == null || popupView == null) {
            return false;
        }
        try {
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                activity.getWindowManager().removeViewImmediate(popupView);
                return true;
            }
            if (popupView.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(popupView);
                return true;
            }
        } catch (Throwable t) {
            Logger.logWithTag("PopupHelper", "dismissView", t);
        }

        return false;
    }
}
