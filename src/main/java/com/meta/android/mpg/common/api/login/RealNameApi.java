/*
 * Two POST calls to the real-name service, each sending the current user id as uuid and the
 * ChannelState channel as packageName. saveAuth also adds realName and cardNo. HttpClient parses
 * each reply into RealNameResult and hands it to the caller's callback unchanged.
 */
package com.meta.android.mpg.common.api.login;

import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.net.HttpClient;
import com.meta.android.mpg.common.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class RealNameApi {


    public static void fetchDetail(final ResultCallback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();
        // uuid is null when UserSession has no user; RealNameManager checks for this before
        // calling.
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("packageName", ChannelState.getChannel());
        HttpClient.post("https://www.games.example/apiserv/realnameauth/front/v1/detail", params, callback, RealNameResult.class);
    }

    public static void saveAuth(String realName, String certNum, final ResultCallback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSession.getInstance().getUserId());
        params.put("packageName", ChannelState.getChannel());
        params.put("realName", realName);
        params.put("cardNo", certNum);
        HttpClient.post("https://www.games.example/apiserv/realnameauth/front/v1/saveAuth", params, callback, RealNameResult.class);
    }
}
