/*
 * Builds request parameters from UserSession, ChannelState and PluginBridge and sends the four
 * login-related calls through HttpClient. Each reply is parsed into the given bean class and
 * delivered to the caller's ResultCallback. LoginImpl uses the authorize, auto-login, frequency
 * and visitor calls at successive steps of its chain.
 */
package com.meta.android.mpg.common.api.login;

import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.api.bean.ControllerBean;
import com.meta.android.mpg.common.api.bean.ExtraBean;
import com.meta.android.mpg.common.api.bean.FlagBean;
import com.meta.android.mpg.common.net.HttpClient;
import com.meta.android.mpg.common.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

final class LoginRequests {

    /**
     * 游戏鉴权接口
     */
    static void requestLoginAuthorize(ResultCallback<ExtraBean> resultCallback) {
        // Sends the same identity fields as auto-login, and the reply's map field is what
        // LoginImpl treats as maintenance wording.
        HttpClient.post("https://api.example/apiserv/intermodal/v4/loginAuthorize",
                identityParams(), resultCallback, ExtraBean.class);
    }

    /**
     * The identity fields of the authorize and auto-login requests.
     */
    private static Map<String, String> identityParams() {
        // A new map on every call, so values saved between calls are sent. For example, after
        // auto-login stores a uuid, authorize sends that uuid.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("sessionId", UserSession.getInstance().getSessionId());
        params.put("pkg", UserSession.getInstance().getAppKey());
        // Here selfPackageName carries the channel, while requestFrequency sends the app key under
        // the same name.
        params.put("selfPackageName", ChannelState.getChannel());
        params.put("appKey", UserSession.getInstance().getAppId());
        return params;
    }

    /**
     * 自动登录接口，身份字段与鉴权接口相同
     */
    static void requestAutoLogin(ResultCallback<Map> resultCallback) {
        // Parsed as a raw Map, from which LoginImpl reads returnType, uuid, sessionId, userName
        // and userIcon.
        HttpClient.post("https://api.example/apiserv/intermodal/v4/autoLogin",
                identityParams(), resultCallback, Map.class);
    }

    /**
     * 分省频率控制接口
     */
    static void requestFrequency(String cityCode,
            ResultCallback<ControllerBean> resultCallback) {
        Map<String, String> params = new HashMap<>();
        // Only this key is requested, matching the one key checkRealNameResult looks for.
        params.put("keys", "key_lock_real_name_biz");
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("city", cityCode);
        params.put("appVersionCode", String.valueOf(PluginBridge.getInstance().getVersionCode()));
        params.put("selfPackageName", UserSession.getInstance().getAppKey());
        HttpClient.post("https://api.example/apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency",
                params, resultCallback, ControllerBean.class);
    }

    /**
     * 查询是否为游客用户
     */
    static void requestVisitorStatus(ResultCallback<FlagBean> resultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("sessionId", UserSession.getInstance().getSessionId());
        params.put("packageName", ChannelState.getChannel());
        // This is the only request here sent as a GET, and it sends the channel as packageName.
        HttpClient.get("https://api.example/apiserv/front/user/userApi/v2/isVisitor",
                params, resultCallback, FlagBean.class);
    }

}
