package com.meta.android.mpg.common.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.meta.android.mpg.common.ErrorCode;
import com.meta.android.mpg.common.api.login.LoginImpl;
import com.meta.android.mpg.common.api.login.UserSession;
import com.meta.android.mpg.common.core.MessageUtil;
import com.meta.android.mpg.common.util.IntentExtras;
import com.meta.android.mpg.common.util.Logger;
import com.meta.android.mpg.common.util.SdkVersion;

public class MetaEntryActivity extends AppCompatActivity {
    /**
     * uri, authority, type and extra are filled by handleIntent and read by handleBack for the
     * same intent.
     */
    private Uri uri;
    private String authority;
    private String type;
    private String extra;


    /**
     * Precondition: handleIntent has accepted this intent, so uri is set; types other than "0"
     * only store extra and finish.
     */
    private void handleBack(Intent intent) {
        Logger.logWithTag("MetaEntryImpl", "handleBack", uri.toString(), type, extra);
        UserSession.getInstance().setExtra(extra);
        if ("0".equals(type)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String json = bundle.getString("metaUser");
                // parseUser gives the success flag; on success checkState(2) carries the login on,
                // otherwise the login completes as failed with ERROR_LOGIN_FAIL_METAAPP.
                boolean result = UserSession.getInstance().parseUser(json);
                if (result) {
                    Logger.logWithTag("MetaEntryImpl", "handleBack login success");
                    LoginImpl.getInstance().checkState(2);
                } else {
                    Logger.logWithTag("MetaEntryImpl", "handleBack login fail");
                    LoginImpl.getInstance().completeLogin(false, ErrorCode.ERROR_LOGIN_FAIL_METAAPP);
                }
            } else {
                Logger.logWithTag("MetaEntryImpl", "handleBack login fail");
                LoginImpl.getInstance().completeLogin(false, ErrorCode.ERROR_LOGIN_FAIL_METAAPP);
            }
        }
        finish();
    }

    /**
     * Each failed check calls finish() but does not return, so later checks still run on the same
     * intent; callers read the outcome through isFinishing().
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.logWithTag("MetaEntryImpl", "onCreate intent is null");
            finish();
        }

        // The defaults passed here (0 and an empty string) must still match the local SDK version,
        // this app's own package name and the session app id.
        int sdkVersion = IntentExtras.getInt(intent, "_metaMsg_sdkVersion", 0);
        if (sdkVersion != SdkVersion.getVersion()) {
            Logger.logWithTag("MetaEntryImpl", "sdk version illegal");
            finish();
        }
        String packageName = IntentExtras.getString(intent, "_metaMsg_appPackage", "");
        if (!getPackageName().equals(packageName)) {
            Logger.logWithTag("MetaEntryImpl", "app package illegal");
            finish();
        }

        String appKey = IntentExtras.getString(intent, "_metaMsg_appKey", "");
        if (!UserSession.getInstance().getAppId().equals(appKey)) {
            Logger.logWithTag("MetaEntryImpl", "appKey illegal");
            finish();
        }

        String content = IntentExtras.getString(intent, "_metaMsg_content", "");
        if (TextUtils.isEmpty(content)) {
            Logger.logWithTag("MetaEntryImpl", "content null");
            finish();
        }

        uri = Uri.parse(content);
        if (!"MetaApp".equals(uri.getScheme())) {
            Logger.logWithTag("MetaEntryImpl", "content uri scheme illegal");
            finish();
        }
        authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            Logger.logWithTag("MetaEntryImpl", "content uri authority illegal");
            finish();
        }
        if (!"sendReq".equals(authority)) {
            Logger.logWithTag("MetaEntryImpl", "content uri authority illegal");
            finish();
        }
        type = uri.getQueryParameter("type");
        Logger.logWithTag("param queryType", type);
        if (TextUtils.isEmpty(type)) {
            Logger.logWithTag("MetaEntryImpl", "content uri query type empty");
            finish();
        }
        // extra is optional and may be null; handleBack stores it in UserSession as is.
        extra = uri.getQueryParameter("extra");
        Logger.logWithTag("param queryExtra", extra);

        //checksum
        byte[] checksum = IntentExtras.getBytes(intent, "_metaMsg_checksum", null);
        byte[] actualChecksum = MessageUtil.buildMessage(sdkVersion, packageName, appKey, content);
        if (!MessageUtil.bytesEqual(checksum, actualChecksum)) {
            Logger.logWithTag("MetaEntryImpl", "checksum illegal");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logWithTag("MetaEntryImpl", "onCreate");

        Intent intent = getIntent();
        handleIntent(intent);
        // an illegal message has finished the activity and is not handed back
        if (!isFinishing()) {
            handleBack(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logWithTag("MetaEntryImpl", "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logWithTag("MetaEntryImpl", "onNewIntent");
        handleIntent(intent);
        // an illegal message has finished the activity and is not handed back
        if (!isFinishing()) {
            handleBack(intent);
        }
    }
}
