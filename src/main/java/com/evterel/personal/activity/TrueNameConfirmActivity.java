/*
 * Runs the real-name verification screen: the user enters a name and an ID number and supplies
 * photos of both sides of an ID card. Tapping the front or back area records that side in
 * currentImg and opens a bottom popup. The popup's photo options go through the presenter, and the
 * picked result returns to onActivityResult. There the cropped image is shown and uploaded with
 * the token from getTokenSuccess, and the returned key is stored for that side. Confirm only
 * submits once the name, the ID number and both stored keys are present, and
 * identityConfirmSuccess hands the result back to the caller.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.entity.Pic;
import com.evterel.component.AppConfig;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.presenter.IdentityConfirmPresenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 实名认证页面
 */
public class TrueNameConfirmActivity extends RxBaseActivity implements View.OnClickListener, IdentityConfirmContract.IdentityConfirmView {

    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private ImageView frontImg;
    private ImageView backImg;
    /**
     * The image view of the side last tapped; onActivityResult reads its id to decide whether a
     * picked photo fills the front or the back.
     */
    private ImageView currentImg;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button confirmBtn;
    private IdentityConfirmPresenter presenter;

    /**
     * Read from the "confirmYorN" intent extra; only the exact value "isConfirm" makes the screen
     * ask the presenter for the existing verification state.
     */
    private String confirmFlag;
    private CommonPopupWindow commonPopupWindow;
    /**
     * Reassigned from commonPopupWindow on every click, and onActivityResult uses it to dismiss
     * the popup once a photo result arrives.
     */
    PopupWindow popupWindow;
    private TextView takePhotoTv;
    private TextView choosePhotoTv;
    private TextView cancelTv;
    /**
     * The stored keys of the cropped photos, null until their upload has answered with a key. Both
     * must be non-blank before the confirm button submits.
     */
    private String frontImagePath;
    private String backImagePath;

    /**
     * Holds the upload token delivered by getTokenSuccess; it is null until that request answers,
     * and uploadIdPhoto refuses to upload while it is null.
     */
    String qiniuUrl;

    @Override
    public int getLayoutId() {
        return R.layout.true_name_confirm_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("实名认证");
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        frontLayout = findViewById(R.id.front_ly);
        backLayout = findViewById(R.id.back_ly);

        frontImg = findViewById(R.id.front_img);
        backImg = findViewById(R.id.back_img);

        nameEdit = findViewById(R.id.name);
        idCardEdit = findViewById(R.id.id_card_number);

        confirmBtn = findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);

        // Must be read before the check at the end of this method that decides whether to load the
        // existing verification state.
        confirmFlag = getIntent().getStringExtra("confirmYorN");

        presenter = new IdentityConfirmPresenter(TrueNameConfirmActivity.this, TrueNameConfirmActivity.this);

        // Requested up front so the token is usually in place by the time the first photo comes
        // back for upload.
        presenter.getQiNiuToken();

        // The front and back layouts get their click listeners only in the popup's initEvent, so
        // they are looked up above before this call.
        initPopupWindow();

        if (confirmFlag != null && confirmFlag.equals("isConfirm")) {
            presenter.isConfirmed();
        }
    }

    /**
     * 弹窗
     */
    private void initPopupWindow() {
        //用来获取屏幕参数
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 初始化弹窗
        commonPopupWindow = new CommonPopupWindow(TrueNameConfirmActivity.this, R.layout.popwindow_layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                takePhotoTv = view.findViewById(R.id.take_photo);
                choosePhotoTv = view.findViewById(R.id.choose_photo);
                cancelTv = view.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                takePhotoTv.setOnClickListener(TrueNameConfirmActivity.this);
                choosePhotoTv.setOnClickListener(TrueNameConfirmActivity.this);
                cancelTv.setOnClickListener(TrueNameConfirmActivity.this);

                // The card areas are wired here together with the popup rows, so all five clicks
                // end up in this activity's onClick.
                frontLayout.setOnClickListener(TrueNameConfirmActivity.this);
                backLayout.setOnClickListener(TrueNameConfirmActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Undoes the dimming that onClick applies when the popup opens: alpha goes back to
                // 1 and FLAG_DIM_BEHIND is cleared, whichever way the popup closes.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = TrueNameConfirmActivity.this.getWindow().getAttributes();
                        // 取消时设置窗口的透明度为1
                        params.alpha = 1.0f;//0.0-1.0
                        TrueNameConfirmActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        TrueNameConfirmActivity.this.getWindow().setAttributes(params);
                    }
                });
            }
        };
    }

    /**
     * 点击监听
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Fetched on every click so the cancel branch and onActivityResult always act on the
        // popup's current window.
        popupWindow = commonPopupWindow.getPopupWindow();
        int id = v.getId();
        if (id == R.id.front_ly) {
            // Set before the popup opens so the photo that comes back later is applied to the
            // front side.
            currentImg = frontImg; // 为选择图片做准备
            popupWindow.setAnimationStyle(R.style.animTranslate);
            commonPopupWindow.showAtLocation(frontLayout, Gravity.BOTTOM, 0, 0);

            // Dims the screen to alpha 0.3 while the popup is open; the dismiss listener restores
            // it.
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // 当弹出Popupwindow时，背景变半透明
            params.alpha = 0.3F;// 0.0-1.0
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
        }
        if (id == R.id.back_ly) {
            currentImg = backImg; // 为选择图片做准备
            popupWindow.setAnimationStyle(R.style.animTranslate);
            commonPopupWindow.showAtLocation(backLayout, Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams params2 = this.getWindow().getAttributes();
            // 当弹出Popupwindow时，背景变半透明
            params2.alpha = 0.3F;// 0.0-1.0
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params2);
        }
        // Checks run in a fixed order (name, ID number, front key, back key), and the first one
        // that fails shows a toast and stops.
        if (id == R.id.confirm) {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showMessage(TrueNameConfirmActivity.this, "姓名不能为空");
                return;
            }
            String idCard = idCardEdit.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showMessage(TrueNameConfirmActivity.this, "身份证号不能为空");
                return;
            }

            // A key stays null while its upload is pending or after it failed, so confirming right
            // after picking a photo is refused until the upload answers.
            if (StringUtils.isBlank(frontImagePath)) {
                ToastUtil.showMessage(TrueNameConfirmActivity.this, "请上传身份证正面");
                return;
            }
            if (StringUtils.isBlank(backImagePath)) {
                ToastUtil.showMessage(TrueNameConfirmActivity.this, "请上传身份证反面");
                return;
            }
            // Sends the keys the photos were stored under.
            presenter.registration(EmUtil.getPasId(), name, idCard, frontImagePath, backImagePath);
        }
        // Both photo options go through the presenter; only a PictureConfig.CHOOSE_REQUEST result
        // is read back in onActivityResult.
        if (id == R.id.take_photo) {
            presenter.takeAPicture(4, 3);
        }
        if (id == R.id.choose_photo) {
            presenter.chooseAPic(4, 3);
        }
        // Cancel only closes the popup; currentImg keeps the side that was last tapped.
        if (id == R.id.cancel) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 拍照结果
     *
     * @param requestCode 请求
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips both the image handling and the popup dismissal, but
        // the super call below always runs.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    if (mediaList != null && mediaList.size() > 0) {
                        // Only the first selected item is used, and its cropped path is taken
                        // rather than the original file.
                        String path = mediaList.get(0).getCutPath();

                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .transform(new GlideRoundTransform());

                        int id = currentImg.getId();
                        if (id == R.id.front_img) {
                            // The old key is cleared before the new upload starts, so the previous
                            // photo's key cannot be submitted while the new one is in flight or if
                            // it fails.
                            frontImagePath = null;
                            handleFrontImage(qiniuUrl, path);
                            Glide.with(TrueNameConfirmActivity.this).load(path)
                                    .apply(options).into(frontImg);

                            // The placeholder area is hidden and the preview takes its place.
                            frontLayout.setVisibility(View.GONE);
                            frontImg.setVisibility(View.VISIBLE);
                        } else if (id == R.id.back_img) {
                            backImagePath = null;
                            handleBackImage(qiniuUrl, path);
                            Glide.with(TrueNameConfirmActivity.this).load(path)
                                    .apply(options).into(backImg);

                            backLayout.setVisibility(View.GONE);
                            backImg.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

            }

            // Closes the popup after any successful result, including request codes the switch
            // ignores.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFrontImage(String qiniuUrl, final String path) {
        // The callback writes the returned key into the front field; if it never fires, that field
        // stays null.
        uploadIdPhoto(qiniuUrl, path, key -> frontImagePath = key);
    }

    private void handleBackImage(String qiniuUrl, final String path) {
        uploadIdPhoto(qiniuUrl, path, key -> backImagePath = key);
    }

    /**
     * Uploads an ID photo with the upload token, as the profile uploads the avatar, and hands on
     * the stored key, which the registration then sends in place of the local path.
     */
    private void uploadIdPhoto(String token, String path, Action1<String> onUploaded) {
        // Without a token the upload is abandoned: the user sees a toast and a new token is
        // requested, so the photo must be picked again to be uploaded.
        if (token == null) {
            ToastUtil.showMessage(TrueNameConfirmActivity.this, "上传失败，请稍后重试");
            presenter.getQiNiuToken();
            return;
        }
        // The key is "idcard_" followed by day, hour, minute, second and millisecond; for example
        // the 5th at 14:03:07.089 gives "idcard_05140307089".
        String key = "idcard_" + new SimpleDateFormat("ddHHmmssSSS", Locale.CHINA).format(new Date());
        RequestBody photo = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
        // The call runs on the IO scheduler and delivers on the main thread, and it is registered
        // with rxManager, the manager getManager also hands out.
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .uploadPic(AppConfig.UPLOAD_HOST, RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(token)),
                        MultipartBody.Part.createFormData("file", key, photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<>(this, true, false, (Pic pic) -> {
                    // The key is passed on only when the answer carries a non-empty hashCode;
                    // otherwise the side's key stays null and confirm keeps refusing.
                    if (!TextUtils.isEmpty(pic.hashCode)) onUploaded.call(pic.key);
                })));
    }

    @Override
    public void identityConfirmSuccess() {
        //认证成功了
        Intent intent = new Intent();
        // The caller receives RESULT_OK with "已认证" under the "REAL_NAME_CONFIRM" extra.
        intent.putExtra("REAL_NAME_CONFIRM", "已认证");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getTokenSuccess(QiNiuYunTokenResult qiNiuYunTokenResult) {
        qiniuUrl = qiNiuYunTokenResult.qiniuyun;
    }

    /**
     * These two view callbacks are left empty, so passenger and identity info replies change
     * nothing on this screen.
     */
    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfo) {

    }

    @Override
    public void showIdentityInfo() {

    }

    @Override
    public RxManager getManager() {
        return rxManager;
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is turned off for this screen.
        return false;
    }
}
