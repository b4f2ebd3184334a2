package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.api.bean.RealNameResult;

public interface RealNameCallback {

    /**
     *  验证结果 </br>
     * @param realNameResult 结果
     */
     void onRealNameResult(RealNameResult realNameResult);

}
