/*
 * Process-wide holder of the app's id and key and of the logged-in user's id, session id, name and
 * icon. init must run before saveUser, getContext or getApplication, since those dereference
 * appRef. It restores the user fields from KeyValueStore, so a login survives restarts. parseUser
 * reads the login JSON, and saveUser writes each field both to memory and to the store, under the
 * same keys that init reads.
 */
package com.meta.android.mpg.common.api.login;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.common.util.KeyValueStore;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class UserSession {

    /**
     * getContext and getApplication both return this referent.
     */
    private WeakReference<Application> appRef;

    private String userId;
    private String sessionId;
    private String userName;
    private String userIcon;

    private String appId;
    private String appKey;
    /**
     * Set and read only through setExtra and getExtra; unlike the user fields, it is not
     * persisted.
     */
    private String extra;

    private static class InstanceHolder {

        // 单例
        private static UserSession instance = new UserSession();
    }

    public static UserSession getInstance() {

        return InstanceHolder.instance;
    }

    private UserSession() {

    }

    /**
     * Keeps the application and both keys, and reloads the user that saveUser stored.
     */
    public void init(Application application, String appId, String appKey) {
        this.appRef = new WeakReference<>(application);
        this.appId = appId;
        this.appKey = appKey;
        this.userId = KeyValueStore.getString(application, "meta_uid", null);
        this.sessionId = KeyValueStore.getString(application, "meta_sid", null);
        this.userName = KeyValueStore.getString(application, "meta_username", null);
        this.userIcon = KeyValueStore.getString(application, "meta_usericon", null);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Updates memory, then the store, for each field in turn, using the four keys that init reads
     * back.
     */
    void saveUser(String uid, String sid, String userName, String userIcon) {
        this.userId = uid;
        KeyValueStore.putString(appRef.get(), "meta_uid", this.userId);
        this.sessionId = sid;
        KeyValueStore.putString(appRef.get(), "meta_sid", this.sessionId);
        this.userName = userName;
        KeyValueStore.putString(appRef.get(), "meta_username", this.userName);
        this.userIcon = userIcon;
        KeyValueStore.putString(appRef.get(), "meta_usericon", this.userIcon);

    }

    /**
     * All four keys must be present, because JSONObject.getString throws for a missing key and
     * that exception becomes false. Only uid and sid must also be non-empty, so an empty userName
     * or userIcon is still saved. For example, a JSON with uid "1", an empty sid and any name and
     * icon returns false and saves nothing.
     */
    public boolean parseUser(String loginExtra) {

        if (TextUtils.isEmpty(loginExtra)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(loginExtra);
            String uid = json.getString("uid");
            String sid = json.getString("sid");
            String userName = json.getString("userName");
            String userIcon = json.getString("userIcon");
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
                return false;
            }
            saveUser(uid, sid, userName, userIcon);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Context getContext() {

        return appRef.get();
    }

    public Application getApplication() {

        return appRef.get();
    }

    public String getAppId() {

        return appId;
    }

    public String getAppKey() {

        return appKey;
    }

    public String getUserId() {

        return userId;
    }

    public String getSessionId() {

        return sessionId;
    }

    public String getExtra() {

        return extra;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
