/*
 * submitRealName and queryRealName check the session, call RealNameApi and map each reply onto the
 * caller's RealNameCallback. Codes 200 and 500 pass through and are cached. Any other server code
 * becomes code 9 with the server's message, and a transport failure becomes code 4. Missing inputs
 * become code 5 before any request is sent. isVerified then decides from such a result whether the
 * user counts as verified.
 */
package com.meta.android.mpg.common.api.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgRealNameActivity;
import com.meta.android.mpg.common.net.ResultCallback;
import com.meta.android.mpg.common.util.KeyValueStore;
import com.meta.android.mpg.common.util.Logger;

/**
 * Singleton for real-name verification. It submits and queries through RealNameApi and stores the
 * last accepted result as JSON under "key_info_prefix" followed by the user id.
 */
public final class RealNameManager {

    private static final String LOG_TAG = "RealNameManager";

    private static class InstanceHolder {
        // 单例
        private static RealNameManager instance = new RealNameManager();
    }

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Delivers a result only when callback is non-null; every outcome except queryRealName's cache
     * path goes through here.
     */
    private void notifyResult(RealNameCallback callback, RealNameResult result) {
        if (callback != null) {
            callback.onRealNameResult(result);
        }
    }

    public void startRealName(Context context, RealNameCallback callback) {
        MpgRealNameActivity.start(context, callback);
    }

    /**
     * Needs a non-empty user id and app key, so UserSession.init and a login must come first.
     * Empty realName or idCardNumber is also rejected with code 5.
     */
    public void submitRealName(String realName, String idCardNumber, final RealNameCallback callback) {


        final String uid = UserSession.getInstance().getUserId();
        String appKey = UserSession.getInstance().getAppKey();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(realName) ||
                TextUtils.isEmpty
                        (idCardNumber)) {

            notifyResult(callback, new RealNameResult(5
                    , "params is null or blank"));
            return;
        }


        RealNameApi.saveAuth(realName, idCardNumber, new ResultCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult data) {

                Logger.log(LOG_TAG, String.valueOf(data));
                if (data != null) {
                    Logger.log(LOG_TAG, data.getCode(), data.getMessage());
                    if (data.getCode() == 200 ||
                            data.getCode() == 500) {
                        // refreshUserInfo runs before the callback, and its boolean result is
                        // ignored, so a host without the login module does not hold back the
                        // result.
                        PluginBridge.getInstance().refreshUserInfo();
                        notifyResult(callback, data);
                        // The cache is written after the callback returns. A callback that
                        // immediately queries with readCache may therefore still see the previous
                        // entry.
                        KeyValueStore.putString(UserSession.getInstance().getContext(),
                                "key_info_prefix" + uid, new Gson()
                                        .toJson(data));
                    } else {
                        // Any other server code, for example 400, is replaced by code 9 carrying
                        // the server's message, so callers never see the raw code.
                        notifyResult(callback, new RealNameResult(9, data
                                .getMessage()));
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Logger.log(LOG_TAG, errorMessage);
                // Network or parse failures surface as code 4 with a fixed message; errorMessage
                // is only logged.
                notifyResult(callback, new RealNameResult(4, "real name request " +
                        "failed"));
            }
        });


    }

    /**
     * With readCache set, any result stored for this user is returned without a network call,
     * however old it is.
     * Otherwise, or with no cache, the detail is fetched using the same code mapping as
     * submitRealName.
     */
    public void queryRealName(boolean readCache, final RealNameCallback callback) {


        // Uses the same session check as submitRealName, without the name and card inputs.
        final String uid = UserSession.getInstance().getUserId();
        String appKey = UserSession.getInstance().getAppKey();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(appKey)) {
            notifyResult(callback, new RealNameResult(5
                    , "params is null or blank"));
            return;
        }
        if (readCache) {
            String cacheJson = KeyValueStore.getString(UserSession.getInstance().getContext(),
                    "key_info_prefix" + uid,
                    "");
            if (!TextUtils.isEmpty(cacheJson)) {
                RealNameResult realNameResult = new Gson().fromJson(cacheJson, RealNameResult
                        .class);
                // This path calls the callback directly rather than through notifyResult, so
                // callback must be non-null when readCache is true and an entry exists.
                callback.onRealNameResult(realNameResult);
                return;
            }
        }
        RealNameApi.fetchDetail(new ResultCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult data) {

                Logger.log(LOG_TAG, String.valueOf(data));

                if (data != null) {
                    Logger.log(LOG_TAG, data.getCode(), data.getMessage());
                    // Unlike submitRealName, a successful detail query does not ask the host to
                    // refresh user info.
                    if (data.getCode() == 200 ||
                            data.getCode() == 500) {
                        notifyResult(callback, data);
                        KeyValueStore.putString(UserSession.getInstance().getContext(),
                                "key_info_prefix" + uid, new Gson()
                                        .toJson(data));
                    } else {
                        notifyResult(callback, new RealNameResult(9, data
                                .getMessage()));
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Logger.log(LOG_TAG, errorMessage);
                notifyResult(callback, new RealNameResult(4, "real name request " +
                        "failed"));
            }
        });
    }

    /**
     * Counts as verified either code 200 with data whose verifyStatus is 1, or code 500 whatever
     * its data. For example, 200 with verifyStatus 0, or 200 with no data, is unverified, and so
     * is a null result.
     */
    public boolean isVerified(RealNameResult result) {
        if (result != null) {
            if (result.getCode() == 200 &&
                    result.getData() != null &&
                    result.getData().getVerifyStatus() == 1) {
                return true;
            } else if (result.getCode() == 500) {
                return true;
            }
        }

        return false;
    }
}
