/*
 * Response model exposing a single enabled flag beside BaseBean's fields.
 */
package com.meta.android.mpg.common.api.bean;

import com.meta.android.mpg.common.base.BaseBean;

public class FlagBean extends BaseBean {

    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

}
