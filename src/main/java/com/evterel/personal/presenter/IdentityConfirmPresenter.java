package com.evterel.personal.presenter;

import android.app.Activity;
import android.content.Context;

import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.IdentityConfirmModelImpl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Drives identity registration, photo capture or picking, the QiNiuYun token request and the
 * profile lookup.
 */
public class IdentityConfirmPresenter implements IdentityConfirmContract.IdentityConfirmPresenter {

    private IdentityConfirmContract.IdentityConfirmView view;
    private Context context;
    private IdentityConfirmContract.IdentityConfirmModel model;

    /**
     * This constructor takes the view before the context, the reverse of most presenters here.
     */
    public IdentityConfirmPresenter(IdentityConfirmContract.IdentityConfirmView identityConfirmView, Context comContext) {
        this.view = identityConfirmView;
        this.context = comContext;
        model = new IdentityConfirmModelImpl(comContext);
    }

    /**
     * Success carries no payload to the view. No onError is overridden, so a failed registration
     * produces no view callback.
     */
    @Override
    public void registration(long passengerId, String name, String idcard, String identityFrontPicUrl, String identityReversePicUrl) {
        view.getManager().add(model.registration(passengerId, name, idcard, identityFrontPicUrl, identityReversePicUrl)
                .subscribe(new ProgressSubscriber(context,false,false ,new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        view.identityConfirmSuccess();
                    }
                })));
    }

    /**
     * Opens the camera for exactly one image and crops it to aspectRatioX:aspectRatioY. For
     * example, 16 and 9 give a box 16 units wide for every 9 high, and free-style cropping still
     * lets the user drag it.
     */
    @Override
    public void takeAPicture(int aspectRatioX, int aspectRatioY) {
        // The context must be an Activity, or this cast throws ClassCastException. The picked
        // image comes back to that Activity's onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create((Activity) context)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 int
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .glideOverride(100, 100)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(aspectRatioX, aspectRatioY)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uses the same crop and compression settings as takeAPicture, but picks from the gallery in
     * single-selection mode. Both methods use CHOOSE_REQUEST, so the result handler cannot tell
     * camera from gallery by request code.
     */
    @Override
    public void chooseAPic(int aspectRatioX, int aspectRatioY) {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 int
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(aspectRatioX, aspectRatioY)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The whole token result is handed to the view, which uses it for the upload.
     */
    @Override
    public void getQiNiuToken() {
        view.getManager().add(model.getQiNiuToken()
                .subscribe(new ProgressSubscriber(context, false ,false,new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handleQiNiuToken((QiNiuYunTokenResult) o);
                    }
                    public void handleQiNiuToken(QiNiuYunTokenResult qiNiuYunTokenResult) {
                        view.getTokenSuccess(qiNiuYunTokenResult);
                    }
                })));
    }

    /**
     * Unlike PassengerInfoPresenter, this lookup does not cache the profile in preferences.
     */
    @Override
    public void getPassengerInfo(long passengerId) {
        view.getManager().add(model.getPassengerInfo(passengerId)
                .subscribe(new ProgressSubscriber(context, true,true ,new NoErrSubscriberListener() {
                    @Override
                    public void onNext(Object o) {
                        handlePassengerInfo((PassengerInfoResult) o);
                    }
                    public void handlePassengerInfo(PassengerInfoResult passengerInfoResult) {
                        view.showPassengerInfo(passengerInfoResult);
                    }
                })));
    }

    @Override
    public void isConfirmed() {
        view.getManager().add(model.isConfirmed()
                        .subscribe(new ProgressSubscriber(context, true,true, new NoErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object o) {

                            }
                        })));
    }

}
