/*
 * Response model carrying a string-to-string map alongside BaseBean's code and message.
 */
package com.meta.android.mpg.common.api.bean;

import com.meta.android.mpg.common.base.BaseBean;

import java.util.Map;

public class ExtraBean extends BaseBean {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

}
