/*
 * Builds a non-cancelable bottom sheet with four share targets and a cancel button, and starts
 * fetching the share link, title, description and picture as soon as it is constructed. The two WX
 * targets send a webpage message through IWXAPI. The two Tencent targets pass a Bundle to
 * shareToQQ or shareToQzone. Each target first checks that the link has loaded, then sends and
 * dismisses the sheet. Dismissing the sheet also cancels a link request that is still pending. The
 * context must be an Activity for the Tencent targets.
 */
package com.evterel.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brarotia.hf.securitycenter.dialog.CusBottomSheetDialog;
import cn.brarotia.hf.securitycenter.entity.ShareUrl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteShareHelper {

    private String minTitle;
    private String url;
    private String title;
    private Context context;
    /**
     * Set to true after a share is sent; only setSharing sets it back, so callers read isSharing
     * to learn that a share was started.
     */
    private boolean sharing;
    private CusBottomSheetDialog sheetDialog;
    private IWXAPI wxApi;
    private Tencent tencent;
    private QqShareListener qqListener;
    /**
     * Filled asynchronously by Glide once the link response names a picture. The share methods
     * substitute the bundled share_img_bg image while it is still null.
     */
    private Bitmap thumbBitmap;
    private Subscription shareUrlSubscription;

    LinearLayout wxLayout;
    LinearLayout wxCircleLayout;
    LinearLayout qqLayout;
    private final LinearLayout qqZoneLayout;
    private final TextView cancelView;


    public InviteShareHelper(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invite_share, null, false);
        wxLayout = view.findViewById(R.id.lin_weixin);
        wxCircleLayout = view.findViewById(R.id.lin_circle);
        qqLayout = view.findViewById(R.id.lin_qq);
        qqZoneLayout = view.findViewById(R.id.lin_qq_circle);
        cancelView = view.findViewById(R.id.cancel);

        sheetDialog = new CusBottomSheetDialog(context);
        sheetDialog.setCancelable(false);
        sheetDialog.setContentView(view);
        // Unsubscribing here keeps onShareUrlLoaded from running after the sheet is gone.
        sheetDialog.setOnDismissListener(dialog -> {
            if (shareUrlSubscription != null) {
                shareUrlSubscription.unsubscribe();
            }
        });

        qqListener = new QqShareListener();

        initSdk();
        bindListeners();
        // Runs in the constructor, so the link is usually still loading when the sheet is first
        // shown. Until it arrives, url stays null and every target only shows a toast.
        requestShareUrl();
    }

    public void initSdk() {
        initTencent();
        initWxApi();
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.WX_APP_ID, true);
    }

    private void initTencent() {
        tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context);
    }

    public void bindListeners() {
        cancelView.setOnClickListener(this::dismissSheet);
        wxLayout.setOnClickListener(this::shareWxFriend);
        wxCircleLayout.setOnClickListener(this::shareWxCircle);
        qqLayout.setOnClickListener(this::shareQq);
        qqZoneLayout.setOnClickListener(this::shareQzone);
    }

    private void dismissSheet(View v) {
        sheetDialog.dismiss();
    }

    private void shareWxFriend(View v) {
        // An empty url means the request has not finished or has failed. The sheet stays open so
        // the user can try again or cancel.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMessage(context, "获取分享链接失败");
            return;
        }

        // The scene value, 0 here and 1 in shareWxCircle, is the only difference between the two
        // WX targets.
        shareToWx(0);
        sheetDialog.dismiss();
    }

    private void shareWxCircle(View v) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMessage(context, "获取分享链接失败");
            return;
        }

        shareToWx(1);
        sheetDialog.dismiss();
    }

    private void shareQq(View v) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMessage(context, "获取分享链接失败");
            return;
        }

        shareToTencent(true);
        sheetDialog.dismiss();
    }

    private void shareQzone(View v) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMessage(context, "获取分享链接失败");
            return;
        }

        shareToTencent(false);
        sheetDialog.dismiss();
    }

    public void show() {
        sheetDialog.show();
    }

    public void requestShareUrl() {
        Observable observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class).getUrl()
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The result is delivered on the main thread, so onShareUrlLoaded writes the same fields
        // that the click handlers read, on the same thread.
        shareUrlSubscription = observable.subscribe(new ProgressSubscriber<ShareUrl>(context, true, false, this::onShareUrlLoaded));
    }

    private void onShareUrlLoaded(ShareUrl shareUrl) {
        if (shareUrl != null) {
            url = shareUrl.url;
            title = shareUrl.title;
            minTitle = shareUrl.minTitle;
            // The text fields are usable at once, but the picture arrives later. A share tapped
            // before Glide finishes uses the fallback image, and the later Glide result then
            // replaces it for subsequent shares.
            if (!TextUtils.isEmpty(shareUrl.picture)) {
                Glide.with(context).asBitmap().load(shareUrl.picture).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        thumbBitmap = resource;
                    }
                });
            }
        }
    }

    private void shareToWx(int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = minTitle;
        // The fallback is kept in thumbBitmap, so it is built once and reused until Glide supplies
        // a picture.
        if (thumbBitmap == null) {
            thumbBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.share_img_bg));
        }
        mediaMessage.setThumbImage(thumbBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;

        req.scene = scene;

        wxApi.sendReq(req);

        setSharing(true);
    }

    /**
     * drawable转bitmap
     *
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Intrinsic sizes must be positive. A drawable without one reports -1, and createBitmap
        // would throw. Non-opaque drawables get ARGB_8888 so their transparency survives, while
        // opaque ones use the smaller RGB_565.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the bitmap size so the drawable fills the whole canvas instead of
        // drawing at whatever bounds it had before.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    private String saveThumbnail() {
        // Writes to one fixed file under external storage and deletes any earlier copy first, so
        // every call overwrites the same thumbnail file.
        String imageSavePath = Environment.getExternalStorageDirectory().getPath() + "/temp";
        String imageSaveName = imageSavePath + "/ic_launcher.png";

        File save = new File(imageSavePath);
        if (!save.exists()) {
            save.mkdirs();
        }
        File imageFile = new File(imageSaveName);

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            imageFile.delete();
            return null;
        }
        // The path is returned only when writing succeeded; otherwise null is returned.
        return imageFile.getAbsolutePath();
    }

    /**
     * Falls back to the bundled image as shareToWx does, then writes the bitmap to disk because
     * both Tencent calls take file paths rather than a Bitmap.
     */
    void shareToTencent(boolean qq) {
        if (thumbBitmap == null) {
            thumbBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.share_img_bg));
        }

        final Bundle params = new Bundle();
        if (qq) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", minTitle);
            params.putString("targetUrl", url);
            // saveThumbnail may return null here, and the key is then stored with a null value.
            params.putString("imageLocalUrl", saveThumbnail());
            params.putString("appName", context.getString(R.string.app_name));
            params.putInt("cflag", 2);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", minTitle);
            params.putString("targetUrl", url);
            ArrayList<String> imageUrls = new ArrayList<>();
            // The Qzone branch adds the path only when writing succeeded, so imageUrl may be an
            // empty list.
            String thumbPath = saveThumbnail();
            if (thumbPath != null) {
                imageUrls.add(thumbPath);
            }
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("appName", context.getString(R.string.app_name));
            params.putInt("cflag", 1);
        }

        if (qq) {
            // This cast throws ClassCastException unless the helper was built with an Activity.
            tencent.shareToQQ((Activity) context, params, qqListener);
        } else {
            tencent.shareToQzone((Activity) context, params, qqListener);
        }

        setSharing(true);
    }


    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }


    /**
     * Reports the Tencent share result with a toast; each of the three outcomes is also logged at
     * error level under the tag BaseUiListener.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            com.evterel.component.utils.Log.e("BaseUiListener", "onComplete");
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            com.evterel.component.utils.Log.e("BaseUiListener", uiError.errorMessage + " " + uiError.errorDetail + " " + uiError.errorCode);
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            com.evterel.component.utils.Log.e("BaseUiListener", "onCancel");
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }

}
