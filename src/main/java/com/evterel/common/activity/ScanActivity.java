/*
 * A QR scan screen built on CaptureActivity: camera results and QR codes decoded from a picked and
 * cropped gallery image both go through onScanResult. Empty results, and text with no URI host, go
 * to onScanFailed, which shows a toast and calls restartPreview. A link on either configured host
 * that carries driverId= fires two requests; a ticket reply opens the buy screen and closes this
 * one. Any other link shows a confirmation dialog before it is opened externally, and closing that
 * dialog in any way calls restartPreview.
 */
package com.evterel.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.qrcode.CaptureActivity;
import com.evterel.common.qrcode.decode.ImageQrDecoder;
import com.evterel.common.qrcode.zxing.view.ViewfinderView;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseMapper;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIStatusBarHelper;
import com.evterel.component.widget.CusToolbar;
import com.google.zxing.BarcodeFormat;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 二维码扫描界面
 */
public class ScanActivity extends CaptureActivity {

    private CusToolbar toolbar;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    /**
     * The label text is the only record of the torch state: each tap flips the text and calls
     * toggleTorch together.
     */
    private TextView flashlightText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result arrives here after openGallery, which starts the picker with CHOOSE_REQUEST.
        // Other request codes, and any cancelled result, are left to the base class.
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST is the request code passed to forResult in openGallery, so a picked image lands
        // here; any other request code falls through to the base class only.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // maxSelectNum(1) limits the pick to one image, so only index 0 is read. The cut path
            // is used because enableCrop(true) makes the picker crop the image first.
            List<LocalMedia> files = PictureSelector.obtainMultipleResult(data);
            if (files != null && files.size() > 0) {
                // The decoded text takes the same route as a camera scan; a null or empty decode
                // ends in onScanFailed. Null is passed for the format, which onScanResult never
                // reads.
                onScanResult(ImageQrDecoder.decode(files.get(0).getCutPath()), null);
            } else {
                ToastUtil.showMessage(this, "图片资源获取失败");
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A transparent status bar lets the content draw under it, which is why
        // adjustToolbarTopMargin runs at the end of initViews.
        AlexStatusBarUtils.setTransparentStatusBar(this, null);

        toolbar = (CusToolbar) findViewById(R.id.qrscan_top);

        // The left icon closes the screen and the right "相册" text opens the gallery picker; the
        // transparent background shows the camera preview behind the toolbar.
        toolbar.setTitle("扫一扫")
                .setTitleColor(android.R.color.white)
                .setRightTextColor(android.R.color.white)
                .setToolbarBackground(android.R.color.transparent)
                .setLeftIcon(R.mipmap.center_back_white, this::onBackClick)
                .setRightText("相册", this::onAlbumClick);

        viewfinderView = (ViewfinderView) findViewById(R.id.qrscan_vfv);

        surfaceView = (SurfaceView) findViewById(R.id.qrscan_sv);

        flashlightText = (TextView) findViewById(R.id.qrscan_tv);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.qrscan_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared to its "off" wording; when it matches, it switches to the
                // "tap to turn off" wording, and otherwise it switches back.
                if (TextUtils.equals(flashlightText.getText().toString(), "轻点打开闪光灯")) {
                    flashlightText.setText("轻点关闭闪光灯");
                } else {
                    flashlightText.setText("轻点打开闪光灯");
                }
                // The torch is toggled after the label changes, on every tap, so label and torch
                // stay in step only if both start in the off state.
                toggleTorch();
            }
        });

        // This needs the toolbar field set above; it would throw if it ran before findViewById.
        adjustToolbarTopMargin();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onAlbumClick(View v) {
        openGallery();
    }

    private void openGallery() {
        // The picker is set to single-image mode with the camera allowed, a 1:1 crop frame that
        // can be dragged, and compression. Its result comes back in onActivityResult under
        // CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)// glide 加载图片大小
                .setOutputCameraPath("/emdriver")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .previewEggs(true)// 预览的时候是否增强左右滑动图片体验
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void adjustToolbarTopMargin() {
        // The cast only works while the toolbar's parent in activity_scan is a RelativeLayout. The
        // margin is set to the status bar height so the toolbar sits just below the transparent
        // bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        lp.topMargin = UIStatusBarHelper.getStatusbarHeight(getApplicationContext());
        toolbar.setLayoutParams(lp);
    }

    @Override
    public SurfaceView getPreviewSurface() {
        return surfaceView;
    }

    @Override
    public void onScanResult(String rawResult, BarcodeFormat barcodeFormat) {
        // TextUtils.isEmpty treats null and "" alike, so both end in onScanFailed.
        if (!TextUtils.isEmpty(rawResult)) {
            handleScanContent(rawResult);
        } else {
            onScanFailed();
        }
    }

    private void handleScanContent(String content) {
        // Plain text that is not a URL parses to a URI with no host, so it falls to the last
        // branch and onScanFailed.
        Uri uri = Uri.parse(content);
        // 本平台的司机二维码：从链接中取出 driverId
        if (!TextUtils.isEmpty(uri.getHost()) && (uri.getHost().contains(AppConfig.SCAN_HOST_ONE) || uri.getHost().contains(AppConfig.SCAN_HOST_TWO))
                && content.contains("driverId=")) {
            String substring = content.substring(content.indexOf("driverId="));
            String teamIdStr = "";
            // 9 为 "driverId=" 的长度
            if (substring.indexOf("&") > 0) {
                // With no "&" after the id, the rest of the text is taken, e.g. "driverId=45"
                // gives "45".
                teamIdStr = substring.substring(9, substring.indexOf("&"));
            } else {
                teamIdStr = substring.substring(9);
            }
            try {
                // An empty or non-numeric id, e.g. from "driverId=&x" which yields "", makes
                // parseLong throw, and that is reported through onScanFailed.
                buyTicketByScan(Long.parseLong(teamIdStr));
            } catch (Exception e) {
                onScanFailed();
            }

        } else if (!TextUtils.isEmpty(uri.getHost())) {
            // Any other link with a host is shown in a warning dialog. The "打开链接" button starts an
            // ACTION_VIEW intent, and a toast covers the case where no app can handle it.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("安全警告")
                    .setMessage("该链接将跳转到外部页面，可能存在风险：域名信息，是否继续?")
                    .setNegativeButton("打开链接", (d, which) -> {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", uri));
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showMessage(this, "没有可打开该链接的应用");
                        }
                        d.dismiss();
                    })
                    .setPositiveButton("取消", (d, which) -> {
                        d.dismiss();
                    }).setOnDismissListener(d -> {
                        restartPreview();
                    })
                    .create();
            // With cancelling turned off, back or an outside tap cannot close the dialog; only the
            // two buttons dismiss it.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            onScanFailed();
        }

    }

    private void buyTicketByScan(long driverId) {
        // The code-time update is fired first as its own request; the code does not wait for it,
        // so the two replies may arrive in either order.
        updateDriverCodeTime(driverId);
        Observable observable = ApiClient.getInstance().createApi(AppConfig.URL_CENTER, CommonService.class)
                .buyTicketByScan(driverId)
                .map(new ResponseMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The ticket request's subscription is added to rxManager. A reply goes to handlePojo, and
        // an error code calls restartPreview.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, false,
                new HaveErrSubscriberListener<ScanPojo>() {
                    @Override
                    public void onNext(ScanPojo scanPojo) {
                        handlePojo(scanPojo);
                    }

                    @Override
                    public void onError(int code) {
                        restartPreview();
                    }
                })));

    }

    private void updateDriverCodeTime(long driverId) {
        Observable observable = ApiClient.getInstance().createApi(AppConfig.URL_CENTER, CommonService.class)
                .updateDriverCodeTime(driverId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // A null listener is passed, so this request's reply is not handled here.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, false, false, (HaveErrSubscriberListener) null)));

    }

    public void handlePojo(ScanPojo scanPojo) {
        if (scanPojo != null) {
            // The ticket data goes to the buy screen under the "data" key, and this screen then
            // finishes; a null reply keeps the scanner open after a toast.
            ARouter.getInstance().build("/dzbus/ScanBuyActivity")
                    .withSerializable("data", scanPojo)
                    .navigation();
            finish();
        } else {
            ToastUtil.showMessage(this, "数据返回异常");
            restartPreview();
        }
    }

    @Override
    public void onScanFailed() {
        // Shared failure path for empty results, hostless text and bad driver ids: a toast, then
        // restartPreview.
        ToastUtil.showMessage(this, "抱歉,这个无法识别喔~");
        restartPreview();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

}
