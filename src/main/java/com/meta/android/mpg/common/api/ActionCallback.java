/*
 * Listener notified when an action starts and again when it stops.
 */
package com.meta.android.mpg.common.api;

public interface ActionCallback {
    void onStart();

    void onStop();
}
