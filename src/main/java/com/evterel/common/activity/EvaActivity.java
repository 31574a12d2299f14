/*
 * Collects a star rating, one selected tag and optional text to evaluate an order. initViews
 * appends the order id to the "eva_ids" preference list as soon as the screen opens, before
 * anything is submitted, shows the driver photo and name from extras, and loads tags for the
 * starting mark of 5. Each star change reloads the tags for the new mark, and a request counter
 * makes only the newest reply fill the grid. submitEvaluation posts id, tag, mark and text, then
 * finishes with RESULT_OK.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.CommonHelper;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.component.ApiService;
import com.evterel.component.AppConfig;
import com.evterel.component.app.AppManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;
import com.evterel.component.widget.RatingBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/common/EvaActivity")
public class EvaActivity extends RxBaseActivity {

    ImageView driverPhotoView;
    TextView driverNameView;
    RatingBar ratingBar;
    TextView hintText;
    RecyclerView evaRecycler;
    Button submitButton;

    /**
     * Taken from the "orderId" extra, or -1 when it is missing.
     */
    long orderId;
    EvaAdapter adapter;
    /**
     * Incremented once per tag request. Increments and checks both happen on the main thread, in
     * initViews, the star listener and the observeOn(main) callback.
     */
    private int evaRequestSeq;
    private EditText evaluateEditText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(this::onBackClick);
        toolbar.setTitle("评价");
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        // This reads the "type" extra, not "orderType". For cityline orders every exit path,
        // including success, also closes the screens AppManager finds between this one and
        // CommonHelper.getMainActivityClass().
        if (TextUtils.equals("cityline", getIntent().getStringExtra("type"))) {
            AppManager.getInstance().finishActivitiesBetween(this, CommonHelper.getMainActivityClass());
        }
        super.finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        evaluateEditText = findViewById(R.id.evaluateEt);
        driverPhotoView = findViewById(R.id.driver_photo);
        driverNameView = findViewById(R.id.driver_name);
        ratingBar = findViewById(R.id.rating_bar);
        hintText = findViewById(R.id.hint_text);
        evaRecycler = findViewById(R.id.eva_recycler);
        submitButton = findViewById(R.id.eva_btn);

        String driverPhoto = getIntent().getStringExtra("driverPhoto");
        String driverName = getIntent().getStringExtra("driverName");
        orderId = getIntent().getLongExtra("orderId", -1);

        // The list is rewritten on every open, so reopening the screen for the same order adds the
        // same id again.
        String json = XApp.getPreferences().getString("eva_ids", "");

        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            ids.addAll(new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType()));
        }
        ids.add(String.valueOf(orderId));
        XApp.getEditor().putString("eva_ids", new Gson().toJson(ids)).apply();

        // Shows the placeholder while loading, then crops the image into a circle. The URL is
        // AppConfig.imageUrl followed by the "driverPhoto" extra.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .placeholder(R.mipmap.ic_eva_photo)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(AppConfig.imageUrl + driverPhoto)
                .apply(options)
                .into(driverPhotoView);

        driverNameView.setText(driverName);

        adapter = new EvaAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        evaRecycler.setLayoutManager(layoutManager);
        evaRecycler.setAdapter(adapter);
        evaRecycler.addItemDecoration(new EvaDecoration(this, 2));

        // The starting mark of 5 matches the loadEvaluations(5) call below, so the first tags fit
        // the stars shown.
        ratingBar.setMinMark(1);
        ratingBar.setStarMark(5);

        loadEvaluations(5);

        ratingBar.setOnStarChangeListener(this::onStarChanged);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluation();
            }
        });

    }

    /**
     * Tags reload for any mark. The hint text changes only for the whole values 1 to 5, so a value
     * such as 3.5 keeps the previous hint.
     */
    private void onStarChanged(float mark) {
        loadEvaluations(mark);

        if (mark == 5.0f) {
            hintText.setText("非常满意");
        } else if (mark == 4.0f) {
            hintText.setText("比较满意,还有一些需要改善");
        } else if (mark == 3.0f) {
            hintText.setText("一般");
        } else if (mark == 2.0f) {
            hintText.setText("较差");
        } else if (mark == 1.0f) {
            hintText.setText("非常差");
        }
    }

    private void loadEvaluations(double mark) {
        // After the initial load takes seq 1, tapping 4 and then 3 stars issues seq 2 and seq 3.
        // If the reply for 4 arrives last, 2 != 3 and it is dropped.
        final int seq = ++evaRequestSeq;
        // The mark is truncated for the query, so 3.5 asks for tags of mark 3.
        Observable<List<EvaInfo>> evaObservable = ApiClient.getInstance()
                .createApi(AppConfig.apiUrl, ApiService.class)
                .queryOrderEvas(orderId, (int) mark)
                .compose(new ResponseTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(evaObservable.subscribe(new ProgressSubscriber<>(this, false, false,
                (List<EvaInfo> evaInfos) -> {
                    if (seq == evaRequestSeq) {
                        showEvaluations(evaInfos);
                    }
                })));
    }

    private void showEvaluations(List<EvaInfo> evaInfos) {
        // A null reply clears the grid rather than keeping tags from the previous mark.
        if (evaInfos != null) {
            adapter.setEvaInfos(evaInfos);
        } else {
            adapter.setEvaInfos(new ArrayList<>());
        }
    }

    // 订单评价
    private void submitEvaluation() {
        String content = adapter.getSelectedContent();
        double mark = ratingBar.getStarMark();

        // Submits when no tags are loaded or one is selected. When tags exist, typed text alone is
        // not enough and the prompt is shown instead.
        if (adapter.getEvaInfos().isEmpty() || !StringUtils.isBlank(content)) {
            Observable<Object> submitObservable = ApiClient.getInstance()
                    .createApi(AppConfig.apiUrl, ApiService.class)
                    .evaOrder(
                            orderId,
                            content,
                            mark,
                            evaluateEditText.getText().toString())
                    .compose(new ResponseTransformer<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            rxManager.add(submitObservable.subscribe(new ProgressSubscriber<>(this, true, true,
                    this::onEvaSuccess)));
        } else {
            ToastUtil.showMessage(this, "请选择评价内容");
        }
    }

    private void onEvaSuccess(Object o) {

        ToastUtil.showMessage(this, "感谢您的评价");
        // The result is set before finish, so the caller sees RESULT_OK. The overridden finish
        // still runs its cityline check.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
