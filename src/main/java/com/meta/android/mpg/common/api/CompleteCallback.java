/*
 * Single-method listener invoked when some operation has finished.
 */
package com.meta.android.mpg.common.api;

public interface CompleteCallback {

    /**
     * 完成回调 </br>
     */
    void onComplete();
}
