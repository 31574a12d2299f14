/*
 * Lets the user cancel an order named by the "orderId" and "orderType" intent extras. initViews
 * reads those extras first. initWeb then loads a refund-rules H5 page chosen by order type, and
 * initRecyclerView fetches selectable cancel reasons into a two-column tag grid. On apply, a
 * selected tag wins over the free-text box, and the result is sent through cancelOrder. On success
 * the order id is appended to a JSON list in shared preferences under "cancel_ids", some order
 * types go on to OperationSucActivity, and the activity finishes with RESULT_OK.
 */
package com.evterel.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.common.entity.CancelReason;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CancelActivity extends RxBaseActivity {

    WebView webView;
    RecyclerView recyclerView;
    EditText reasonEditText;
    Button cancelButton;
    Button applyButton;

    EvaAdapter adapter;

    /**
     * Set from the "orderId" extra and is -1 when the extra is absent; it is sent unchanged in
     * both the reason query and the cancel request.
     */
    private long orderId;
    /**
     * Compared against "cityline", "custom", "country", "carpool", "special" and "taxi". A null or
     * unknown value matches none of these and falls into each chain's default branch.
     */
    private String orderType;

    @Override
    public void onResume() {
        Log.e("lifecycle", "B-->onResume()");
        super.onResume();
        // Resumes the WebView's own timers and scripts after the activity resumes, mirroring
        // webView.onPause in onPause.
        webView.onResume();
    }

    @Override
    protected void onStart() {
        Log.e("lifecycle", "B-->onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.e("lifecycle", "B-->onPause()");
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("lifecycle", "B-->onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("lifecycle", "B-->onDestroy()");
        // Passing true also drops the disk cache. The WebView is destroyed before super.onDestroy,
        // so nothing may touch webView after this line.
        webView.clearCache(true);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        // Opts this screen out of the base activity's swipe feature.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);

        toolbar.setTitle("取消订单");
        toolbar.setLeftBack(this::onBackClick);

    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.web_view);
        recyclerView = findViewById(R.id.eva_recycler);
        reasonEditText = findViewById(R.id.edit_reason);
        cancelButton = findViewById(R.id.cancel_cancel);
        applyButton = findViewById(R.id.cancel_apply);

        // Both extras are read before initWeb and initRecyclerView because those use orderType for
        // the page URL and orderId for the reason query.
        orderType = getIntent().getStringExtra("orderType");
        orderId = getIntent().getLongExtra("orderId", -1);

        initWeb();

        initRecyclerView();

        // For cityline orders the free-text box is hidden, so only a selected tag can supply a
        // reason.
        if (TextUtils.equals(orderType, "cityline")) {
            reasonEditText.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(this::onCancelClick);

        applyButton.setOnClickListener(this::onApplyClick);

        initFocusListener();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onApplyClick(View view) {
        // The selected tag is tried first and the typed text only as a fallback. If neither gives
        // non-blank text, a prompt is shown and no request is made.
        String content = adapter.getSelectedContent();

        if (StringUtils.isBlank(content)) {
            content = reasonEditText.getText().toString();
        }

        if (StringUtils.isBlank(content)) {
            ToastUtil.showMessage(this, "请选择或输入取消缘由");
            return;
        }
        cancelOrder(content);
    }

    private void initFocusListener() {
        reasonEditText.setOnFocusChangeListener(this::onReasonFocusChanged);
    }

    // 输入框获得焦点时清除已选的原因标签
    private void onReasonFocusChanged(View view, boolean hasFocus) {
        // getEvaInfos is null until reasons have loaded, and then nothing is reset. Otherwise the
        // adapter's own list is unchecked in place and handed back to setEvaInfos so the grid
        // redraws.
        if (hasFocus && adapter.getEvaInfos() != null) {
            List<EvaInfo> list = adapter.getEvaInfos();
            for (EvaInfo info : list) {
                info.checked = false;
            }
            adapter.setEvaInfos(list);
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // Removes three named script interfaces from the WebView before this activity is added as
        // a script interface under the name "garvoza".
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(this, "garvoza");

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        String url;

        // Picks the articleName from orderType. For example, "country" or "custom" gives
        // passengerCountryRefund, while "special", "taxi", null or any other value gives
        // passengerCancelSpecialOrder. The app key is appended to every URL.
        if (TextUtils.equals(orderType, "cityline")) {
            url = AppConfig.h5Url + "#/protocol?articleName=passengerRefund&appKey=" + AppConfig.appKey;
        } else if (TextUtils.equals(orderType, "custom") || TextUtils.equals(orderType, "country")) {
            url = AppConfig.h5Url + "#/protocol?articleName=passengerCountryRefund&appKey=" + AppConfig.appKey;
        } else if (TextUtils.equals(orderType, "carpool")) {
            url = AppConfig.h5Url + "#/protocol?articleName=passengerCarpoolRefund&appKey=" + AppConfig.appKey;
        } else {
            url = AppConfig.h5Url + "#/protocol?articleName=passengerCancelSpecialOrder&appKey=" + AppConfig.appKey;
        }

        Log.e("CancelActivity", "initWeb" + url);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Multiple windows and script-opened windows are enabled above, so a page's new-window
            // request arrives here. The fresh WebView never loads its first URL; it hands it to an
            // ACTION_VIEW intent so another app opens the link. Setting the transport and sending
            // resultMsg completes the window request, and returning true tells the WebView one was
            // created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    @Override
    public void initRecyclerView() {
        adapter = new EvaAdapter(this);
        // The span count of 2 matches the EvaDecoration span below, so spacing lines up with the
        // two-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new EvaDecoration(this, 2));

        // Started only after setAdapter, so the response always has an adapter to fill.
        loadCancelReasons();
    }


    // 获取取消原因，type 1 为取消
    private void loadCancelReasons() {
        // The request runs on the io scheduler and is delivered on the main thread, where
        // showCancelReasons touches views. Registering the subscription with rxManager ties it to
        // the base activity's subscription handling.
        Observable<List<CancelReason>> cancelObservable = ApiClient.getInstance()
                .createApi(AppConfig.apiUrl, CommonService.class)
                .cancelReason(orderId, 1)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(cancelObservable.subscribe(new ProgressSubscriber<>(this, false, false, new NoErrSubscriberListener<List<CancelReason>>() {
            public void onNext(List<CancelReason> cancelReasons) {
                showCancelReasons(cancelReasons);
            }
        })));
    }

    private void showCancelReasons(List<CancelReason> cancelReasons) {
        // A null or empty reply leaves the adapter as it was. In that case only the text box can
        // supply a reason, and for cityline, where it is hidden, apply always shows the prompt.
        if (cancelReasons != null && cancelReasons.size() != 0) {
            List<EvaInfo> evaInfos = new ArrayList<>();
            for (CancelReason cancelReason : cancelReasons) {
                // Each reason becomes an EvaInfo carrying only its tagContent, with checked left
                // unset.
                EvaInfo cacelEvaInfo = new EvaInfo();
                cacelEvaInfo.content = cancelReason.tagContent;
                evaInfos.add(cacelEvaInfo);
            }

            adapter.setEvaInfos(evaInfos);
        }
    }

    // 取消订单
    private void cancelOrder(String reason) {
        Observable<Object> ob = ApiClient.getInstance()
                .createApi(AppConfig.apiUrl, CommonService.class)
                .cancelOrder(orderId, reason)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // Unlike the reason query, this subscriber is built with both flags true. Only a
        // successful reply reaches onCancelSuccess.
        rxManager.add(ob.subscribe(new ProgressSubscriber<>(this, true, true, this::onCancelSuccess)));
    }

    private void onCancelSuccess(Object o) {
        // The stored value is a JSON array of id strings. For example, "[\"12\"]" with orderId 34
        // becomes ["12","34"]; an empty stored value starts a new list. Ids are appended without a
        // duplicate check, and apply writes asynchronously.
        String json = XApp.getPreferences().getString("cancel_ids", "");

        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            ids.addAll(new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType()));
        }
        ids.add(String.valueOf(orderId));
        XApp.getEditor().putString("cancel_ids", new Gson().toJson(ids)).apply();

        // Only these three types open OperationSucActivity, with type 0 for cityline and 3 for
        // special or taxi. Every other type just returns RESULT_OK to the caller.
        if (TextUtils.equals(orderType, "cityline")
                || TextUtils.equals(orderType, "special")
                || TextUtils.equals(orderType, "taxi")) {
            Intent finishIntent = new Intent(this, OperationSucActivity.class);
            finishIntent.putExtra("type", TextUtils.equals(orderType, "cityline") ? 0 : 3);
            finishIntent.putExtra("orderType", orderType);
            finishIntent.putExtra("orderId", orderId);
            startActivity(finishIntent);
        }
        setResult(RESULT_OK);
        finish();
    }


}
