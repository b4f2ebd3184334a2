/*
 * Adds network_type to the given field map, judged from the active network of the
 * ConnectivityManager reached through UserSession's context.
 */
package com.meta.android.mpg.common.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meta.android.mpg.common.api.login.UserSession;

import java.util.Map;

/**
 * 当前网络类型：wifi、mobile、other，无网络时为 none
 */
public class NetworkInfoCollector {

    public void collect(Map<String, Object> fields) {
        ConnectivityManager manager = (ConnectivityManager) UserSession.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Stays none when the service is missing, there is no active network, or that network is
        // not connected. A connected network that is neither Wi-Fi nor mobile, such as ethernet,
        // gives other.
        String type = "none";
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        }
        fields.put("network_type", type);
    }
}
