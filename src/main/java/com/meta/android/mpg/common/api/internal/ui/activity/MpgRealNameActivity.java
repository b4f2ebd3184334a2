/*
 * Shows the real-name form and reports its outcome. start stores the caller's callback in a static
 * field and launches the activity, and the submit button sends the trimmed name and card number to
 * RealNameManager. The outer callback is called only when RealNameManager.isVerified accepts the
 * result. A rejected result only shows its message as a toast and leaves the form open for another
 * try, while the back key reports a result with code 0.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meta.android.mpg.common.api.RealNameCallback;
import com.meta.android.mpg.common.api.bean.RealNameResult;
import com.meta.android.mpg.common.api.login.RealNameManager;
import com.meta.android.mpg.common.core.ResourceUtil;
import com.meta.android.mpg.common.util.ToastUtil;

/**
 * 实名认证页：填写姓名与身份证号后提交，认证通过才关闭并回调；按返回键放弃时以未认证结果回调
 */
public class MpgRealNameActivity extends Activity {

    /**
     * Static like MpgDialogActivity's listener: the started activity reads it on submit.
     */
    private static RealNameCallback realNameCallback;

    /**
     * With a null context nothing happens and the stored callback stays as it was. A context that
     * is not an activity has no task to start in, so FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void start(Context context, RealNameCallback callback) {
        if (context != null) {
            Intent intent = new Intent(context, MpgRealNameActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Stored before startActivity, so the field is set by the time the new activity can
            // report.
            realNameCallback = callback;
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "mpg_activity_real_name"));
        final EditText nameView = findViewById(ResourceUtil.getId(this, "etRealName"));
        final EditText cardView = findViewById(ResourceUtil.getId(this, "etRealNameCard"));
        findViewById(ResourceUtil.getId(this, "btnRealNameSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameManager.getInstance().submitRealName(nameView.getText().toString().trim(),
                        cardView.getText().toString().trim(), new RealNameCallback() {
                            @Override
                            public void onRealNameResult(RealNameResult result) {
                                if (RealNameManager.getInstance().isVerified(result)) {
                                    // finish comes before the callback, so the page is already
                                    // closing when the caller reacts.
                                    finish();
                                    if (realNameCallback != null) {
                                        realNameCallback.onRealNameResult(result);
                                    }
                                } else {
                                    ToastUtil.show(MpgRealNameActivity.this, result.getMessage());
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and then the caller learns the form was
        // abandoned.
        super.onBackPressed();
        if (realNameCallback != null) {
            realNameCallback.onRealNameResult(new RealNameResult(0, "real name cancelled"));
        }
    }
}
