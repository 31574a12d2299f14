/*
 * Shows and edits the passenger's profile (name, emergency contact, gender and avatar), and links
 * to the plate number and common destination screens. initViews asks the presenter for an upload
 * token, and every onResume reloads passenger info. showPassengerInfo fills the views and stores
 * the record's version, which later edits send back. The name, contact, gender and avatar actions
 * need that version to be non-zero first; otherwise the info is requested again and the screen
 * closes with a toast. A picked photo is shown at once, uploaded with the stored token, then bound
 * to the passenger through AvatarUpdater, after which the info is reloaded.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.entity.Pic;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.model.AvatarUpdater;
import com.evterel.personal.presenter.UploadPassengerInfoPresenter;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人资料
 */
@Route(path = "/personal/ThePersonalDataActivity")
public class ThePersonalDataActivity extends RxBaseActivity implements View.OnClickListener, UploadPassengerInfoContract.View {

    /**
     * Created in initViews and used for the token request and every passenger info load; its
     * results come back through getTokenSuccess and showPassengerInfo.
     */
    private UploadPassengerInfoPresenter presenter;

    private CircleImageView headImageView;

    private LinearLayout changeNameLayout;

    private LinearLayout changeCarNumberLayout;

    private LinearLayout changeUrgencyContactLayout;

    private LinearLayout destinationCommonLayout;

    /**
     * Version of the passenger record from the last showPassengerInfo. It stays 0 until info
     * arrives, and checkPassengerInfo reads 0 as not loaded. It is sent with the gender and avatar
     * updates and passed as the "version" extra to NameActivity and ContactActivity.
     */
    private int version;

    /**
     * Only its updateAvatar is used, as the second step of uploadHeadPhoto.
     */
    private AvatarUpdater personalDataModel = new AvatarUpdater();//头像上传的流程model

    /**
     * Both popups are built again each time their row or the avatar is tapped.
     */
    private CommonPopupWindow photoPopupWindow;
    private CommonPopupWindow gentlePopupWindow;

    private TextView takePhotoText;

    private TextView choosePhotoText;

    private TextView cancelText;

    private TextView genderText;

    /**
     * Null until getTokenSuccess runs; uploadHeadPhoto will not upload while it is null.
     */
    private String qiniuToken;
    private LinearLayout changeGentleLayout;//修改性别布局
    private TextView manText;//男
    private TextView womanText;//女
    private TextView gentleCancelText;// 取消

    private String TAG = "ThePersonalDataActivity";

    /**
     * Filled only by showPassengerInfo.
     */
    private TextView nameText, contactsText;

    /**
     * The popup shown last, gender or photo. The shared cancel branch, the gender buttons and
     * onActivityResult dismiss through this field.
     */
    PopupWindow popupWindow;

    /**
     * Returns true once a version has been loaded. When it is still 0, a new info request is fired
     * and false is returned. That request answers asynchronously, so it cannot change this call's
     * result, and the callers then toast and finish.
     */
    private boolean checkPassengerInfo() {
        if (version == 0) {
            presenter.getPassengerInfo(EmUtil.getPasId());
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_personal_data;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_tv);
        title.setText(R.string.personal_info);
        // The toolbar's back icon just finishes the activity.
        ImageView back_iv = toolbar.findViewById(R.id.icon_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThePersonalDataActivity.this.finish();
            }
        });

        presenter = new UploadPassengerInfoPresenter(this, this);
        // The token is requested right away so that it is usually ready before the user picks a
        // photo.
        presenter.getQiNiuToken();

        headImageView = findViewById(R.id.imv_head);

        changeNameLayout = findViewById(R.id.change_name_ly);
        changeCarNumberLayout = findViewById(R.id.change_car_number_ly);
        changeUrgencyContactLayout = findViewById(R.id.change_urgency_contract_ly);
        destinationCommonLayout = findViewById(R.id.destination_common_ly);
        changeGentleLayout = findViewById(R.id.change_gentle_ly);
        genderText = findViewById(R.id.pd_gentle);
        nameText = findViewById(R.id.pd_name);
        contactsText = findViewById(R.id.pd_contacts);

        // Every row and the avatar share onClick, which tells them apart by view id.
        changeNameLayout.setOnClickListener(this);
        changeCarNumberLayout.setOnClickListener(this);
        changeUrgencyContactLayout.setOnClickListener(this);
        destinationCommonLayout.setOnClickListener(this);
        changeGentleLayout.setOnClickListener(this);
        headImageView.setOnClickListener(this);
    }

    /**
     * Builds a new bottom popup each call. Its three buttons route back into onClick, and its
     * dismiss listener undoes the dimming that onClick applies when it shows the popup.
     */
    private void initPhotoPopupWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        photoPopupWindow = new CommonPopupWindow(this, R.layout.popwindow_layout
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                takePhotoText = view.findViewById(R.id.take_photo);
                choosePhotoText = view.findViewById(R.id.choose_photo);
                cancelText = view.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                takePhotoText.setOnClickListener(ThePersonalDataActivity.this);
                choosePhotoText.setOnClickListener(ThePersonalDataActivity.this);
                cancelText.setOnClickListener(ThePersonalDataActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Restores full opacity and clears FLAG_DIM_BEHIND, whether the popup closes by a
                // button, by onActivityResult or by a touch outside it.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = ThePersonalDataActivity.this.getWindow().getAttributes();
                        layoutParams.alpha = 1.0f;
                        ThePersonalDataActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ThePersonalDataActivity.this.getWindow().setAttributes(layoutParams);
                    }
                });
            }

        };
    }

    /**
     * Handles the page rows and the buttons inside both popups. The checks are separate ifs, but
     * the ids differ, so a click matches at most one branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_name_ly) {
            // The edit screen gets the current version. Without a loaded record the page closes
            // instead of opening the editor.
            if (checkPassengerInfo()) {
                Intent intent = new Intent(this, NameActivity.class);
                intent.putExtra("version", version);
                startActivity(intent);
            } else {
                ToastUtil.showMessage(ThePersonalDataActivity.this, "数据获取失败,请重试");
                finish();
            }
        }
        // The plate number and destination rows open their screens without needing the passenger
        // record.
        if (v.getId() == R.id.change_car_number_ly) {
            startActivity(new Intent(this, LicenseNumActivity.class));
        }
        if (v.getId() == R.id.change_urgency_contract_ly) {
            if (checkPassengerInfo()) {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("version", version);
                startActivity(intent);
            } else {
                ToastUtil.showMessage(ThePersonalDataActivity.this, "数据获取失败,请重试");
                finish();
            }
        }
        if (v.getId() == R.id.destination_common_ly) {
            startActivity(new Intent(this, DestinationActivity.class));
        }
        //修改性别
        if (v.getId() == R.id.change_gentle_ly) {
            if (checkPassengerInfo()) {
                // Rebuilt on each tap so that initView colours the option that matches the gender
                // text now shown.
                initGentlePopupWindow();
                popupWindow = gentlePopupWindow.getPopupWindow();
                popupWindow.setAnimationStyle(R.style.animTranslate);
                gentlePopupWindow.showAtLocation(headImageView, Gravity.BOTTOM, 0, 0);
                // Dims the page to alpha 0.3 behind the popup. The popup's dismiss listener sets
                // it back to 1.0.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            } else {
                ToastUtil.showMessage(ThePersonalDataActivity.this, "数据获取失败,请重试");
                finish();
            }

        }
        if (v.getId() == R.id.tv_gentle_woman || v.getId() == R.id.tv_gentle_man) {
            // Man maps to 1 and woman to 2, the codes updateGender takes. For example, tapping
            // tv_gentle_woman sends sex "2". The popup closes as soon as the request starts,
            // without waiting for its answer.
            updateGender(v.getId() == R.id.tv_gentle_man ? 1 : 2);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        if (v.getId() == R.id.imv_head) {
            if (checkPassengerInfo()) {
                // Same pattern as the gender popup, but with the camera and gallery choices.
                initPhotoPopupWindow();
                popupWindow = photoPopupWindow.getPopupWindow();
                popupWindow.setAnimationStyle(R.style.animTranslate);
                photoPopupWindow.showAtLocation(headImageView, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            } else {
                ToastUtil.showMessage(ThePersonalDataActivity.this, "数据获取失败,请重试");
                finish();
            }

        }

        if (v.getId() == R.id.take_photo) {
            // Both choices ask for a 1:1 crop. The photo popup stays open until onActivityResult
            // dismisses it.
            takePhoto(1,1);
        }
        if (v.getId() == R.id.choose_photo) {
            choosePhoto(1,1);
        }

        if (v.getId() == R.id.cancel
                || v.getId() == R.id.gentle_cancel) {
            // The cancel buttons of both popups share this branch and close whichever popup is
            // showing.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 拍照: one picture from the camera, cut to aspectRatioX:aspectRatioY and compressed; it comes
     * back to onActivityResult under request CHOOSE_REQUEST.
     */
    private void takePhoto(int aspectRatioX, int aspectRatioY) {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从相册选择: one picture from the gallery, cut and compressed as in takePhoto.
     */
    private void choosePhoto(int aspectRatioX, int aspectRatioY) {
        // Only one picture can be chosen, and the camera entry is hidden inside the gallery view.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isCamera(false)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 更新性别
     *
     * @param sex (1.男，2.女)
     */
    private void updateGender(int sex) {
        // All values go as strings: the current version, the passenger id and the sex code.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("version", String.valueOf(version));
        paramsMap.put("id", String.valueOf(EmUtil.getPasId()));
        paramsMap.put("sex", String.valueOf(sex));

        // The update's own response is dropped by flatMap, and passenger info is fetched again on
        // the io thread. Only that fresh record passes through ResponseTransformer and reaches the
        // main thread. The subscription is added to rxManager.
        rxManager.add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class).updateInfo(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<EmResult2<PassengerInfoResult>>>() {
                    @Override
                    public Observable<EmResult2<PassengerInfoResult>> call(Object o) {
                        return ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class).getPassengerInfo(EmUtil.getPasId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ResponseTransformer())
                .subscribe(new ProgressSubscriber(this, true, true, new NoErrSubscriberListener<PassengerInfoResult>() {
                    @Override
                    public void onNext(PassengerInfoResult passengerInfoResult) {
                        ToastUtil.showMessage(ThePersonalDataActivity.this, "性别更新成功");
                        // Caches the refreshed record as JSON under "userInfo" in the app
                        // preferences, then redraws the page from it.
                        XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();
                        showPassengerInfo(passengerInfoResult);
                    }
                })));
    }

    /**
     * Works like initPhotoPopupWindow. Here initView reads genderText and colours the current
     * choice green and the other black; for "保密" neither text is recoloured.
     */
    private void initGentlePopupWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        gentlePopupWindow = new CommonPopupWindow(this, R.layout.gentle_popwindow_layout
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                manText = view.findViewById(R.id.tv_gentle_man);
                womanText = view.findViewById(R.id.tv_gentle_woman);
                gentleCancelText = view.findViewById(R.id.gentle_cancel);
                if (TextUtils.equals(genderText.getText(), "男")) {
                    manText.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.green));
                    womanText.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.colorBlack));
                } else if (TextUtils.equals(genderText.getText(), "女")) {
                    manText.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.colorBlack));
                    womanText.setTextColor(ContextCompat.getColor(ThePersonalDataActivity.this, R.color.green));
                }
            }

            @Override
            protected void initEvent() {
                manText.setOnClickListener(ThePersonalDataActivity.this);
                womanText.setOnClickListener(ThePersonalDataActivity.this);
                gentleCancelText.setOnClickListener(ThePersonalDataActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Same restore as the photo popup, so dimming always ends when the gender popup
                // closes.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = ThePersonalDataActivity.this.getWindow().getAttributes();
                        layoutParams.alpha = 1.0f;
                        ThePersonalDataActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        ThePersonalDataActivity.this.getWindow().setAttributes(layoutParams);
                    }
                });
            }

        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and any cancelled result, fall through without effect.
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code CHOOSE_REQUEST is handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            // Only the first item's compressed file is used; a null or empty list leaves the
            // avatar unchanged.
            if (selectList != null && selectList.size() > 0) {
                String path = selectList.get(0).getCompressPath();
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_default_head).
                        diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().transform(new GlideRoundTransform());

                // The local file is shown before the upload runs, so the new face appears even if
                // the upload later fails.
                Glide.with(this).load(path).apply(options).into(headImageView);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Passes the current token as it stands; a null token is handled inside
                // uploadHeadPhoto.
                uploadHeadPhoto(qiniuToken, path);
            }
        }
    }

    /**
     * 上传头像到七牛云
     *
     * @param qnToken 七牛云上传凭证
     * @param path    本地图片路径
     */
    private void uploadHeadPhoto(String qnToken, String path) {
        Log.e(TAG, "call " + AppConfig.UPLOAD_HOST + "   " + qnToken);
        // Without a token, a new one is requested and the user is told to retry. The picked file
        // is not kept, so the photo has to be chosen again.
        if (qnToken == null) {
            presenter.getQiNiuToken();
            ToastUtil.showMessage(ThePersonalDataActivity.this, "上传头像失败,请重试");
            return;
        }
        // The key is "icon_" followed by day of month, hour, minute, second and milliseconds. For
        // example, the 2nd at 14:05:09.123 gives "icon_02140509123".
        String key = "icon_" +
                new SimpleDateFormat("ddHHmmssSSS").format(new Date());
        File file = new File(path);

        // The image goes in a form part named "file" with the key as its file name. The token
        // travels as a separate body.
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody keys = RequestBody.create(MediaType.parse("multipart/form-data"), qnToken);
        MultipartBody.Part photo = MultipartBody.Part.createFormData("file", key, photoRequestBody);
        // This is a two-step chain: the upload to UPLOAD_HOST, then updateAvatar with the key the
        // upload returns. The second step runs on the io thread, and the results reach the main
        // thread.
        ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class).uploadPic(AppConfig.UPLOAD_HOST, keys, photo)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Pic, Observable<?>>() {
                    @Override
                    public Observable<?> call(Pic pic) {
                        Log.e(TAG, "call" + pic.key);
                        // An empty hashCode in the reply counts as a failed upload. Throwing here
                        // turns into an error, so updateAvatar is skipped and onError runs.
                        if (TextUtils.isEmpty(pic.hashCode)) {
                            throw new RuntimeException();
                        }
                        return personalDataModel.updateAvatar(pic.key, EmUtil.getPasId(), version);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber(this, false, false, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        Log.e(TAG, "onNext");
                        presenter.getPassengerInfo(EmUtil.getPasId());
                    }

                    @Override
                    public void onError(int code) {
                        Log.e(TAG, "onError");
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this page, so edits made in the child screens show up, and
        // version is refreshed before the next edit.
        presenter.getPassengerInfo(EmUtil.getPasId());//刷新乘客信息
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void uploadHeadPhotoSuc() {//上传头像成功
        ToastUtil.showMessage(ThePersonalDataActivity.this, "上传头像成功!");
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfoResult) {
        if (passengerInfoResult == null) {
            return;
        }
        version = passengerInfoResult.version;
        // A null name keeps whatever text is already shown.
        if (passengerInfoResult.name != null) {
            nameText.setText(passengerInfoResult.name);
        }

        // Both values null gives an empty line. Otherwise a missing part shows as empty; for
        // example, name "A" and no phone gives "A()", while a phone "123" alone gives "(123)".
        if (passengerInfoResult.urgentPhone == null && passengerInfoResult.urgentName == null) {
            contactsText.setText("");
        } else {
            contactsText.setText((passengerInfoResult.urgentName == null ? "" : passengerInfoResult.urgentName)
                    + "(" + (passengerInfoResult.urgentPhone == null ? "" : passengerInfoResult.urgentPhone) + ")");
        }

        // 1 shows 男, 2 shows 女, and any other code shows 保密. initGentlePopupWindow later reads
        // this text to colour its options.
        genderText.setText(passengerInfoResult.sex == 1 ? "男" : (passengerInfoResult.sex == 2 ? "女" : "保密"));

        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_default_head).transform(new GlideRoundTransform()).
                diskCacheStrategy(DiskCacheStrategy.ALL);
        // The avatar URL is IMG_SERVER joined with the stored avatar path. It is loaded with the
        // same round transform and placeholder as the local preview.
        Glide.with(this).load(AppConfig.IMG_SERVER + passengerInfoResult.avatar).apply(options).into(headImageView);
    }

    @Override
    public void getTokenSuccess(QiNiuYunTokenResult result) {
        // Replaces any earlier token; uploadHeadPhoto reads the latest value.
        qiniuToken = result.qiniuyun;
    }

}
