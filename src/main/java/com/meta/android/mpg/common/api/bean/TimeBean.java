/*
 * Carries one long time value that callers can only read through its getter.
 */
package com.meta.android.mpg.common.api.bean;

import com.meta.android.mpg.common.base.BaseBean;

public class TimeBean extends BaseBean {

    /**
     * Stays zero, Java's default for long, unless something else assigns it.
     */
    private long time;

    public long getTime() {
        return time;
    }

}
