/*
 * Runs the SDK login flow as a chain of asynchronous requests and dialogs. login shows a loading
 * popup and posts auto-login. On success it saves the user and calls checkState(1). checkState
 * either stops for maintenance or continues to requestLoginStatus, which passes the user directly,
 * checks visitor status, or checks real-name status through dialogs. Each branch reports through
 * LoginResultListener as a success flag plus codes 0 to 3, which checkState maps to an ErrorCode.
 * loginByType then routes that outcome to LoadingManager or completeLogin. The steps share the
 * singleton's activity, loginType, cityCode and callbacks, so checkState relies on the activity
 * stored by an earlier login call.
 */
package com.meta.android.mpg.common.api.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.common.ErrorCode;
import com.meta.android.mpg.common.core.ChannelState;
import com.meta.android.mpg.common.core.EventTracker;
import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.api.AuthCallback;
import com.meta.android.mpg.common.api.CompleteCallback;
import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.ControllerBean;
import com.meta.android.mpg.common.api.bean.ExtraBean;
import com.meta.android.mpg.common.api.bean.FlagBean;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;
import com.meta.android.mpg.common.net.ResultCallback;
import com.meta.android.mpg.common.util.LocationUtil;
import com.meta.android.mpg.common.util.Logger;
import com.meta.android.mpg.common.util.ToastUtil;

import java.util.Map;

/**
 * A singleton whose fields hold the state of one login at a time. A second login call replaces the
 * activity and callback of the first.
 */
public final class LoginImpl {
    public static LoginImpl getInstance() {
        // The holder class is initialised on the first getInstance call, and JVM class
        // initialisation creates exactly one instance even across threads.
        return LoginImplHolder.instance;
    }

    private LoginImpl() {
    }

    // 单例holder，避免多次实例创建
    private static class LoginImplHolder {
        /**
         * The instance holds an Activity field, which lint flags when reachable from a static. The
         * suppression only silences that warning.
         */
        @SuppressLint("StaticFieldLeak")
        private static LoginImpl instance = new LoginImpl();
    }

    /**
     * checkState re-reads this on every call. requestLoginStatus fetches it only when it is still
     * empty.
     */
    private String cityCode;

    /**
     * Receives the user fields on success or an ErrorCode on failure. completeLogin calls it and
     * nothing else does.
     */
    private AuthCallback loginCallback;
    /**
     * Called with onComplete only on a successful completeLogin. Success tracking is tied to it
     * being set.
     */
    private CompleteCallback afterLoginCallback;

    /**
     * Set by login and used for every later loading popup, dialog, toast and real-name screen in
     * the chain.
     */
    Activity activity;

    private boolean hasLoggedIn;

    private boolean isCompleting;

    /**
     * getLoginType and checkRealNameResult read this field. checkState sets it to its loginType.
     */
    private int loginType = 1;

    /**
     * Passed to PopupManager.dismissAsync when login succeeds or when maintenance is shown.
     */
    View view;

    static final String TAG = "LoginImpl";


    /**
     * Its fields are filled by login after construction and before the request starts. Both are
     * read only inside the callbacks.
     */
    static class AutoLoginCallback implements ResultCallback<Map> {
        Activity activity;
        LoginImpl loginImpl;

        AutoLoginCallback() {
        }

        @Override
        public void onSuccess(Map response) {
            // Only a non-null map whose returnType is exactly "SUCCESS" counts. A null response or
            // any other value fails with ERROR_LOGIN_FAIL_AUTO.
            if (response != null && "SUCCESS".equals(response.get("returnType"))) {
                Logger.log("LoginImpl autoLogin success");
                String uuid = (String) response.get("uuid");
                String sessionId = (String) response.get("sessionId");
                String userName = (String) response.get("userName");
                String userIcon = (String) response.get("userIcon");
                // Saved before checkState, because the authorize request reads uuid and sessionId
                // from UserSession.
                UserSession.getInstance().saveUser(uuid, sessionId, userName, userIcon);
                LoadingManager.getInstance().show(activity);
                // Type 1 makes loginByType end the flow through LoadingManager.completeLoading
                // rather than completeLogin.
                loginImpl.checkState(1);

            } else {
                Logger.log("LoginImpl autoLogin fail", response);
                LoadingManager.getInstance()
                        .completeLoading(activity, false, ErrorCode.ERROR_LOGIN_FAIL_AUTO);
            }
        }

        @Override
        public void onFail(String e) {
            Logger.log("autoLogin fail", e);
            // A transport failure is reported with a different code from a server-side rejection,
            // so callers can tell them apart.
            LoadingManager.getInstance()
                    .completeLoading(activity, false, ErrorCode.ERROR_LOGIN_FAIL_REQUEST_FAIL);
        }
    }

    /**
     * Shows the loading popup and starts the chain with the auto-login request.
     */
    public void login(Activity activity, AuthCallback callback) {
        // Every later step uses this activity, including steps reached from async callbacks and
        // dialogs.
        this.activity = activity;
        this.loginCallback = callback;
        LoadingManager.getInstance().show(activity);
        AutoLoginCallback autoLoginCallback = new AutoLoginCallback();
        autoLoginCallback.activity = activity;
        autoLoginCallback.loginImpl = this;
        // The result arrives in AutoLoginCallback, which continues the chain or ends it with an
        // error.
        LoginRequests.requestAutoLogin(autoLoginCallback);
    }

    public void setAfterLoginCallback(CompleteCallback afterLoginCallback) {
        this.afterLoginCallback = afterLoginCallback;
    }

    /**
     * Button 1 of dialog 11 or 4 tries goHome on an enabled channel and toasts if that returns
     * false. Button 2 of dialog 11 asks the bridge to log in, and button 2 of dialog 4 starts
     * real-name authorization. Any other button or dialog only reaches the listener step below.
     */
    private void handleDialogResult(int dialogType, int button, LoginResultListener listener) {
        // The toasts below appear only when the platform call returns false, meaning it did not
        // handle the request.
        if (button == 1) {
            if (ChannelState.isEnabled() && (dialogType == 11
                            || dialogType == 4)
                    && !PluginBridge.getInstance().goHome()) {
                ToastUtil.show(activity, ResourceUtil.getStringValue(activity,
                        "mpg_quit_by_float_view"));
            }
        } else if (button == 2) {
            if (dialogType == 11) {
                if (ChannelState.isEnabled() && !PluginBridge.getInstance().login()) {
                    ToastUtil.show(activity,
                            ResourceUtil.getStringValue(activity, "mpg_need_login_meta"));
                }
            } else if (dialogType == 4) {
                checkAuthorization(listener);
            }
        }
        // This runs for every button: dialog 11 reports failure code 2 and dialog 4 reports failure
        // code 3. Button 2 of dialog 4 is left to checkAuthorization, which reports its own result.
        if (listener != null) {
            if (dialogType == 11) {
                listener.onResult(false, 2);
            } else if (dialogType == 4 && button != 2) {
                listener.onResult(false, 3);
            }
        }
    }

    /**
     * Types 1 and 2 both end through LoadingManager.completeLoading with the same arguments. Type
     * 3 calls completeLogin directly. Any other type reports nothing.
     */
    private void loginByType(int loginType, boolean success, ErrorCode error) {

        if (loginType == 1) {

            LoadingManager.getInstance().completeLoading(activity, success, error);
        } else if (loginType == 2) {

            LoadingManager.getInstance().completeLoading(activity, success, error);
        } else if (loginType == 3) {
            completeLogin(success, error);
        }
    }

    private void checkRealNameResult(ControllerBean controllerBean,
            LoginResultListener listener) {
        // A null bean, a non-200 code, or missing data or results skips the scan and goes straight
        // to the visitor check.
        if (controllerBean != null && controllerBean.getCode() == 200
                && controllerBean.getData() != null && controllerBean.getData().getResults()
                != null) {
            Logger.log(TAG, "login start");
            for (int i = 0; i < controllerBean.getData().getResults().size(); i++) {
                // Only entries with this key matter. It is the single key requested by
                // LoginRequests.requestFrequency.
                if ("key_lock_real_name_biz".equals(
                        controllerBean.getData().getResults().get(i).getKey())) {
                    Logger.log(TAG, "find key" + controllerBean.getData().getResults().get(i).getHit());
                    // hit 0 means the lock is off, so the visitor check runs. An entry with the
                    // key but other hit or param values does not return, and the loop moves to
                    // later entries.
                    if (controllerBean.getData().getResults().get(i).getHit() == 0) {
                        checkUser(listener);
                        return;
                    } else if (controllerBean.getData().getResults().get(i).getHit() == 1
                            && controllerBean.getData().getResults().get(i).getParams() != null) {
                        if ("0".equals(controllerBean.getData().getResults().get(i).getParams()
                                .getNeedRealName())) {
                            Logger.log(TAG, "login start don't check");
                            // needRealName "0" lets the user through with no further checks. The
                            // outcome is routed by the loginType field stored in checkState.
                            loginByType(loginType, true, null);
                            return;
                        } else if ("1".equals(
                                controllerBean.getData().getResults().get(i).getParams()
                                        .getNeedRealName())) {
                            Logger.log(TAG, "login start need check");
                            // The white list is matched with String.contains, a substring test on
                            // the whole string. For example, white list "a1,b2" with app key "b2"
                            // passes the user.
                            if (!TextUtils.isEmpty(
                                    controllerBean.getData().getResults().get(i).getParams()
                                            .getWhiteList()) && controllerBean.getData().getResults().get(
                                    i).getParams().getWhiteList().contains(
                                    UserSession.getInstance().getAppKey())) {
                                Logger.log(TAG, "login start need check white list");
                                loginByType(loginType, true, null);
                                return;
                            } else {
                                Logger.log(TAG, "login start need check white list not have");
                                checkUser(listener);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            Logger.log(TAG, "result == null，login need checkUser");
            checkUser(listener);
            return;
        }
        // Reached when the key is absent or no entry gave a deciding combination, so the visitor
        // check is the default.
        Logger.log(TAG, "login need checkUser");
        checkUser(listener);
    }

    private void requestLoginStatus(LoginResultListener listener) {
        // On an enabled channel with this exact name, the user passes at once with no network
        // request.
        if (ChannelState.isEnabled() && "com.meta.xyx"
                .equals(ChannelState.getChannel())) {
            listener.onResult(true, 0);
            return;
        }
        // 获取城市
        if (TextUtils.isEmpty(cityCode)) {
            // Fetched only when missing. checkState normally fills it just before this runs.
            cityCode = LocationUtil.getCityCode(UserSession.getInstance().getContext());
        }
        LoginRequests.requestFrequency(
                cityCode, new ResultCallback<ControllerBean>() {
                    @Override
                    public void onSuccess(ControllerBean result) {
                        // The whole decision is deferred to checkRealNameResult, which reports
                        // through the same listener.
                        checkRealNameResult(result, listener);
                    }

                    @Override
                    public void onFail(String e) {
                        Logger.log(TAG,
                                "loginController onFail");
                        // The only caller passes a non-null listener, so this calls it without a
                        // null check. Code 1 maps to ERROR_LOGIN_FAIL_REQUEST_FAIL.
                        listener.onResult(false, 1);
                    }
                });
    }

    private void checkUser(LoginResultListener listener) {
        Logger.log(TAG, "login checkUser");
        // A 200 reply whose flag is not enabled moves on to real-name checking. A null reply,
        // another code or an enabled flag shows the not-logged-in hint instead.
        LoginRequests.requestVisitorStatus(new ResultCallback<FlagBean>() {
            @Override
            public void onSuccess(FlagBean flagBean) {
                if (flagBean != null && flagBean.getCode() == 200 // 请求成功
                        && !flagBean.isEnabled()) {
                    loginRealName(listener);
                } else {
                    // The user's choice in this dialog decides the outcome. handleDialogResult
                    // always reports code 2 for it, which maps to ERROR_LOGIN_FAIL_TOURIST.
                    MpgDialogActivity.startNotLoginHint(activity,
                            new MpgDialogActivity.ResultListener() {
                                @Override
                                public void onButtonClick(int type, int button, int reason) {
                                    // Only clicks in the not-logged-in dialog (type 11) are
                                    // forwarded. Other dialogs leave the listener uncalled.
                                    if (type == 11) {

                                        handleDialogResult(type, button, listener);
                                    }

                                }
                            });
                }
            }

            @Override
            public void onFail(String e) {
                if (listener != null) {
                    // A failed visitor request reports code 1, the same as a failed frequency
                    // request.
                    listener.onResult(false, 1);
                }
            }
        });
    }

    /**
     * 查询实名状态，未实名时弹出实名提示框
     */
    final void loginRealName(LoginResultListener listener) {
        // Queries with false as the first argument. A verified result reports success code 0, and
        // an unverified one opens dialog type 4, whose button 2 leads to checkAuthorization.
        Logger.log(TAG, "login loginRealName");
        RealNameManager.getInstance().queryRealName(false, new RealNameCallback() {
            @Override
            public void onRealNameResult(RealNameResult result) {
                Logger.log(TAG, "login is RealName");
                if (RealNameManager.getInstance().isVerified(result)) {
                    if (listener != null) {
                        listener.onResult(true, 0);
                    }
                } else {
                    Logger.log(TAG, "login not RealName");
                    MpgDialogActivity.start(activity,
                            new MpgDialogActivity.ResultListener() {
                                @Override
                                public void onButtonClick(int type, int button, int reason) {
                                    // Clicks from any other dialog type are ignored, leaving the
                                    // listener uncalled.
                                    if (type == 4) {

                                        handleDialogResult(type, button, listener);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 授权，拉起实名认证
     */
    private void checkAuthorization(LoginResultListener listener) {
        // 用户认证授权
        RealNameManager.getInstance().startRealName(activity, new RealNameCallback() {
            @Override
            public void onRealNameResult(RealNameResult result) {
                // This is the final real-name answer. Verified reports (true, 0) and anything else
                // reports (false, 3), which becomes ERROR_LOGIN_FAIL_REAL_NAME.
                if (RealNameManager.getInstance().isVerified(result)) {
                    if (listener != null) {
                        listener.onResult(true, 0);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false, 3);
                    }
                }
            }
        });
    }

    /**
     * 请求登录鉴权并检查游戏是否在维护
     */
    public void checkState(final int loginType) {
        // Stored so that checkRealNameResult, loginByType and getLoginType all see the type of the
        // current run.
        this.loginType = loginType;
        // Always refreshed here, overwriting the cached value that requestLoginStatus would
        // otherwise reuse.
        cityCode = LocationUtil.getCityCode(UserSession.getInstance().getContext());

        LoginRequests.requestLoginAuthorize(
                new ResultCallback<ExtraBean>() {
                    @Override
                    public void onSuccess(ExtraBean result) {
                        // There are three outcomes. A 200 with a wording map means maintenance, a
                        // 200 without a map continues, and anything else is an authorization
                        // error.
                        if (result != null && result.getCode() == 200
                                && result.getMap() != null) {
                            // 游戏维护，显示游戏维护文字提示框
                            completeLogin(false, ErrorCode.ERROR_LOGIN_FAIL_MAINTAIN);
                            // completeLogin runs above for every loginType, before the popup is
                            // dismissed and the maintenance wording is shown.
                            PopupManager.getInstance().dismissAsync(activity, view);
                            MaintainManager.getInstance().show(activity, result.getMap());
                            if (MaintainManager.getInstance().getListener() != null) {
                                // Tells the maintenance listener that maintenance began, just as
                                // MaintainManager.checkMaintainState does.
                                MaintainManager.getInstance().getListener().onStart();
                            }
                        } else if (result != null
                                && result.getCode() == 200
                                && result.getMap() == null) {
                            requestLoginStatus(new LoginResultListener() {
                                @Override
                                public void onResult(boolean success, int errorCode) {
                                    // Code mapping: 1 gives request fail, 2 gives tourist and 3
                                    // gives real name. For example, any button in the
                                    // not-logged-in dialog yields code 2, then
                                    // ERROR_LOGIN_FAIL_TOURIST.
                                    if (success) {
                                        loginByType(loginType, true, null);
                                    } else {
                                        // 请求失败
                                        ErrorCode error = ErrorCode.ERROR_LOGIN_FAIL_REQUEST_FAIL;
                                        if (errorCode == 1) {
                                            error =
                                                    ErrorCode.ERROR_LOGIN_FAIL_REQUEST_FAIL;
                                        } else if (errorCode == 2) {
                                            // 游客
                                            error =
                                                    ErrorCode.ERROR_LOGIN_FAIL_TOURIST;
                                        } else if (errorCode == 3) {
                                            error = ErrorCode.ERROR_LOGIN_FAIL_REAL_NAME;
                                        } else {
                                            // A failure with any other code returns here, so
                                            // nothing is reported to the loading popup or the
                                            // callbacks.
                                            return;
                                        }
                                        loginByType(loginType, false, error);
                                    }
                                }
                            });
                            // Starts the maintenance polling cycle as soon as the status chain is
                            // launched, without waiting for its result.
                            MaintainManager.getInstance().scheduleNextCheck();
                        } else {
                            // 黑名单（拉黑）
                            ErrorCode error = ErrorCode.ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR;
                            // Only code 3009 is a blacklist. A null result or any other code
                            // becomes ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR.
                            if (result != null && result.getCode() == 3009) {
                                error = ErrorCode.ERROR_LOGIN_FAIL_BLACKLIST;
                            }
                            loginByType(loginType, false, error);
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        Logger.log("checkState fail", e);
                        // A transport failure of the authorize request ends the flow through the
                        // same loginType routing.
                        loginByType(loginType, false, ErrorCode.ERROR_LOGIN_FAIL_REQUEST_FAIL);
                    }
                });


    }

    public void completeLogin(boolean success, ErrorCode e) {
        // On success the user fields come from UserSession, as saved after auto-login. On failure
        // e is dereferenced for tracking, so it must be non-null whenever loginCallback is set.
        Logger.log("LoginImpl completeLogin", success);
        if (success) {
            PopupManager.getInstance().dismissAsync(activity, view);
            if (loginCallback != null) {
                Logger.log("completeLogin", "callback");
                isCompleting = false;
                hasLoggedIn = true;
                loginCallback.onResult(UserSession.getInstance().getUserId(), UserSession.getInstance().getSessionId(),
                        UserSession.getInstance().getUserName(), UserSession.getInstance().getUserIcon());
            }
            if (afterLoginCallback != null) {
                Logger.log("completeLogin", "afterLogin");
                isCompleting = false;
                afterLoginCallback.onComplete();
                // Success tracking runs only when afterLoginCallback is set, and failure tracking
                // only when loginCallback is set.
                EventTracker.trackLoginSuccess(getLoginType());
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onError(e);
                EventTracker.trackLoginFail(getLoginType(), e.getCode(), e.getMessage());
            }
        }
    }

    /**
     * Codes used in this class: 0 for success, 1 for a failed request, 2 from the not-logged-in
     * dialog, and 3 for real-name failure.
     */
    public interface LoginResultListener {
        void onResult(boolean success, int errorCode);
    }

    /**
     * Returns the type that was last passed to checkState.
     */
    public String getLoginType() {
        // For example, after checkState(1) this returns "1". Before any checkState call it returns
        // the field's initial value, also "1".
        return String.valueOf(this.loginType);
    }
}
