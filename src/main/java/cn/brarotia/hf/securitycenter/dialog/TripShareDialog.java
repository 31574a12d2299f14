/*
 * Shows a bottom sheet that shares the current trip as text plus a link through WeChat, SMS or QQ.
 * The constructor inflates the layout and builds the share text from AppConfig.currentOrderInfo.
 * refreshView then picks a panel by AppConfig.orderId and starts fetching the link. loadShareUrl
 * runs the shareContents request on an io thread and hands the result to onShareUrlLoaded on the
 * main thread, which sets shareLink. Each share handler does nothing but toast until shareLink is
 * non-empty, dismissing the sheet cancels a pending fetch, and show retries the fetch when the
 * link is still missing.
 */
package cn.brarotia.hf.securitycenter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brarotia.hf.securitycenter.AppConfig;
import cn.brarotia.hf.securitycenter.ComService;
import cn.brarotia.hf.securitycenter.R;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;
import cn.brarotia.hf.securitycenter.entity.ShareUrl;
import com.evterel.component.network.ResponseTransformer;
import cn.brarotia.hf.securitycenter.network.ServiceFactory;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.ToastUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *分享对话框
 */

public class TripShareDialog  {

    private CusBottomSheetDialog bottomSheetDialog;
    private IWXAPI wxApi;
    private String shareTitle="行程分享";
    /**
     * Built once in the constructor, so it stays null when no order info was present at that
     * moment, and later order changes do not update it.
     */
    private String shareContent;
    /**
     * Empty until onShareUrlLoaded runs; the WeChat, SMS and QQ handlers all check it before
     * sharing.
     */
    private String shareLink;
    private Context context;
    private Tencent mTencent;
    private QqShareListener qqShareListener;
    /**
     * Holds the latest link request; show reads it to avoid starting a second fetch, and the
     * dismiss listener cancels it.
     */
    private Subscription shareUrlSubscription;

    LinearLayout noContentLayout;
    Button cancelButton;
    LinearLayout haveContentLayout;
    LinearLayout weixinLayout;
    LinearLayout smsLayout;
    LinearLayout qqLayout;
    TextView contentText;
    ImageView closeIcon;

    public TripShareDialog(Context context ) {
        this.context=context;
        View contentView= LayoutInflater.from(context).inflate(R.layout.layout_line_share,null,false);
        noContentLayout= (LinearLayout) contentView.findViewById(R.id.lin_no_content);
        cancelButton= (Button) contentView.findViewById(R.id.btn_call_car);
        haveContentLayout= (LinearLayout) contentView.findViewById(R.id.lin_have_content);
        weixinLayout= (LinearLayout) contentView.findViewById(R.id.lin_weixin);
        smsLayout= (LinearLayout) contentView.findViewById(R.id.lin_duanxin);
        qqLayout= (LinearLayout) contentView.findViewById(R.id.lin_QQ);
        contentText= (TextView) contentView.findViewById(R.id.tv_content);
        closeIcon= (ImageView) contentView.findViewById(R.id.iv_close);
        bottomSheetDialog=new CusBottomSheetDialog(context);
        // With cancel turned off, the code's own ways to close the sheet are the cancel button,
        // the close icon and the share actions, each of which calls dismiss.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.setOnDismissListener(d->{
            // A response that arrives after the sheet closes is dropped, so shareLink stays empty
            // and the next show fetches again.
            if(shareUrlSubscription!=null) shareUrlSubscription.unsubscribe();
        });
        SecOrderInfo secOrderInfo= AppConfig.currentOrderInfo;
        if (secOrderInfo!=null){
            // Null colour, brand or model becomes an empty string, while vehicleNo and driverName
            // are joined as they are; a white car with brand B and model M reads "white B"
            // followed directly by "M", with no space between brand and model.
            shareContent="我正在使用"+context.getString(R.string.app_name)+"平台提供的出行服务，乘坐的车辆信息为："+
                    (secOrderInfo.vehicleColor==null?"":secOrderInfo.vehicleColor)
                    +" "+(secOrderInfo.brand==null?"":secOrderInfo.brand)
                    +(secOrderInfo.model==null?"":secOrderInfo.model)
                    +",车牌为："+secOrderInfo.vehicleNo
                    +",乘务人员姓名："+secOrderInfo.driverName
                    +",点击查看我的行程进度。";
        }

        qqShareListener = new QqShareListener();
        refreshView();
        bindListeners();
    }

    /**
     * A non-zero orderId shows the content panel and starts a fetch; zero shows only the
     * no-content panel. Both branches recreate the QQ and WeChat API objects.
     */
    public void refreshView(){
        if(AppConfig.orderId!=0){
            haveContentLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
            contentText.setText(shareContent);
            loadShareUrl();
        }else{
            haveContentLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
        }
        initTencent();
        registerWxApi();
    }

    private void registerWxApi(){
        wxApi = WXAPIFactory.createWXAPI(context,AppConfig.wxAppId,true);
        wxApi.registerApp(AppConfig.wxAppId);
    }

    private void initTencent(){
        mTencent = Tencent.createInstance(AppConfig.qqAppId, context);
    }

    public void bindListeners(){
        cancelButton.setOnClickListener(v->onCancelClick(v));
        weixinLayout.setOnClickListener(v->onWeixinClick(v));
        smsLayout.setOnClickListener(v->onSmsClick(v));
        qqLayout.setOnClickListener(v->onQqClick(v));
        closeIcon.setOnClickListener(v->onCloseClick(v));
    }

    private void onCancelClick(View v){
        bottomSheetDialog.dismiss();
    }

    private void onWeixinClick(View view){
        // Without a link, the toast appears and the sheet stays open so the user can try again
        // once the fetch finishes.
        if(TextUtils.isEmpty(shareLink)){
            ToastUtil.showMessage(context,"获取分享链接失败");
            return;
        }
        shareToWx(0);
        bottomSheetDialog.dismiss();
    }

    private void onSmsClick(View v){
        if(TextUtils.isEmpty(shareLink)){
            ToastUtil.showMessage(context,"获取分享链接失败");
            return;
        }
        // The "smsto:" URI has no recipient, so the messaging app asks for one; the body joins
        // title, content and link with newlines.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", shareTitle+"\n"+shareContent+"\n"+shareLink);
        context.startActivity(intent);
        bottomSheetDialog.dismiss();
    }

    private void onQqClick(View v){
        if(TextUtils.isEmpty(shareLink)){
            ToastUtil.showMessage(context,"获取分享链接失败");
            return;
        }
        shareToQq();
        bottomSheetDialog.dismiss();
    }

    private void onCloseClick(View v){
        bottomSheetDialog.dismiss();
    }

    public void show(){
        // A fetch starts only when there is an order, no link yet, and either no request has been
        // made or the last one has ended or been cancelled by dismiss.
        if(AppConfig.orderId!=0&&TextUtils.isEmpty(shareLink)
                &&(shareUrlSubscription==null||shareUrlSubscription.isUnsubscribed())){
            loadShareUrl();
        }
        bottomSheetDialog.show();
    }

    public void loadShareUrl(){
        Observable observable= ServiceFactory.getInstance().
                createService(AppConfig.baseUrl, ComService.class).shareContents(AppConfig.token,AppConfig.userId,AppConfig.orderId)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscriber's success callback passes the ShareUrl returned by the request to
        // onShareUrlLoaded.
        shareUrlSubscription=observable.subscribe(new ProgressSubscriber<ShareUrl>(context,true,true,shareUrl->onShareUrlLoaded(shareUrl)));
    }

    private void onShareUrlLoaded(ShareUrl shareUrl){
        if(shareUrl!=null){
            // Only the platformName text inside the URL is percent-encoded (every occurrence,
            // using the default charset) before the prefix is added, so the rest of the URL must
            // already be encoded.
            shareLink= AppConfig.shareUrlPrefix+shareUrl.url.replace(shareUrl.platformName, URLEncoder.encode(shareUrl.platformName));
        }
    }

    private void shareToWx(int scene){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareLink;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = shareTitle;
        mediaMessage.description = shareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each WeChat request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    void shareToQq(){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("targetUrl", shareLink);
        params.putString("appName", context.getString(R.string.app_name));
        params.putInt("cflag", 2);
        // The cast requires the dialog to have been built with an Activity context; any other
        // Context throws ClassCastException here.
        mTencent.shareToQQ((Activity) context, params, qqShareListener);
    }

    /**
     * Receives the QQ share outcome and reports success, error or cancel as a short toast.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(context, "分享成功",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, "分享失败",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "分享取消",
                    Toast.LENGTH_SHORT).show();
        }

    }
}
