/*
 * Provides the two network calls behind maintenance polling. checkServerStatus sends the user and
 * package identity fields, and a reply whose map is non-null is treated by MaintainManager as
 * maintenance wording. getNextCheckServerTime sends no parameters and returns the time
 * MaintainManager uses to schedule its next check.
 */
package com.meta.android.mpg.common.api.login;

import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.api.bean.ExtraBean;
import com.meta.android.mpg.common.api.bean.TimeBean;
import com.meta.android.mpg.common.net.HttpClient;
import com.meta.android.mpg.common.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class MaintainRequests {

    /**
     * 请求服务器是否处于维护状态
     */
    static void checkServerStatus(ResultCallback<ExtraBean> resultCallback) {
        // Built fresh on each call with the same five identity fields that LoginRequests uses for
        // the authorize request.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("sessionId", UserSession.getInstance().getSessionId());
        params.put("pkg", UserSession.getInstance().getAppKey());
        params.put("selfPackageName", ChannelState.getChannel());
        params.put("appKey", UserSession.getInstance().getAppId());
        HttpClient.post("https://api.example/apiserv/intermodal/v4/checkServerStatus",
                params, resultCallback, ExtraBean.class);
    }

    /**
     * 获取下次维护状态检查的时间
     */
    static void getNextCheckServerTime(ResultCallback<TimeBean> resultCallback) {
        // Posts with null parameters, so the reply depends only on the call itself.
        HttpClient.post("https://api.example/apiserv/intermodal/v4/getNextCheckServerTime",
                null, resultCallback, TimeBean.class);
    }

}
