package com.meta.android.mpg.common.util;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class WindowViews {

    /**
     * The root views of this process's windows, read from WindowManagerGlobal, or null when they
     * cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<View> getViews() {
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Object global = clazz.getMethod("getInstance").invoke(null);
            Field field = clazz.getDeclaredField("mViews");
            field.setAccessible(true);
            return new ArrayList<>((List<View>) field.get(global));
        } catch (Throwable t) {
            Logger.log("WindowViews", t);
            return null;
        }
    }
}
