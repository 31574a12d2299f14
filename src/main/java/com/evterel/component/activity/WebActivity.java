/*
 * Builds the launch Intent with a title and an address, and on create loads that address into a
 * JavaScript-enabled WebView. RxBaseActivity calls initViews before initToolBar, so the page
 * starts loading before the title is set.
 */
package com.evterel.component.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterel.component.AppConfig;
import com.evterel.component.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

/**
 * Shows a web page: an article of the H5 site by its key, or any address.
 */
public class WebActivity extends RxBaseActivity {

    public static void goWebActivity(Context context, @StringRes int titleRes, String key) {
        goWebActivityByUrl(context, titleRes, AppConfig.h5Url + "#/protocol?articleName=" + key + "&appKey=" + AppConfig.appKey);
    }

    public static void goWebActivityByUrl(Context context, @StringRes int titleRes, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The title is resolved to a string in the caller's context, and the screen receives it as
        // text.
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"))
                .setLeftIcon(R.mipmap.center_back_black, v -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
