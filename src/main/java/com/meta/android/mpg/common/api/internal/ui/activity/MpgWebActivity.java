/*
 * Shows a title above a WebView page. start puts the url and title into the intent as extras and
 * launches the activity, and onCreate reads them back into the title view and the WebView.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meta.android.mpg.common.core.ResourceUtil;

/**
 * 公告页：标题下用 WebView 打开给定地址
 */
public class MpgWebActivity extends Activity {

    /**
     * A null context does nothing. A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK
     * to start an activity.
     */
    public static void start(Context context, String url, String title) {
        if (context != null) {
            Intent intent = new Intent(context, MpgWebActivity.class);
            intent.putExtra("extra_string_url", url);
            intent.putExtra("extra_string_title", title);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "mpg_activity_web"));
        TextView titleView = findViewById(ResourceUtil.getId(this, "tvWebTitle"));
        titleView.setText(getIntent().getStringExtra("extra_string_title"));
        WebView webView = findViewById(ResourceUtil.getId(this, "wvWeb"));
        // A plain WebViewClient keeps links clicked on the page inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra_string_url"));
    }
}
