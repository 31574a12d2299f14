/*
 * Loads home-screen data and drives the MQTT setup and the popup dialogs. Each loader builds a
 * request on CommonService, subscribes on the io scheduler, delivers on the main thread through a
 * ProgressSubscriber and registers the subscription with the view's RxManager. Results are cached
 * in shared preferences and/or passed to HomeView. MQTT setup is a chain: loadMqttConfig fetches
 * the configuration and connects, checkTopic then queries the current topics, and releaseMqtt
 * tears everything down and calls loadMqttConfig again. Dialogs share one queue and are shown one
 * at a time; removeDialog advances the queue after a dismissal.
 */
package com.evterel.common.mvp.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import com.evterel.common.CommonService;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NewToken;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.entity.PayType;
import com.evterel.common.widget.HomeDialog;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.MqttConfig;
import com.evterel.component.entity.MqttResult;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.widget.CommonDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomePresenter {
    private Context context;
    private HomeView view;

    /**
     * Set before the config request and cleared only in releaseMqtt, so repeated loadMqttConfig
     * calls do nothing while a setup is in progress.
     */
    private boolean mqttRunning = false;
    /**
     * Becomes true only after a token is saved, so a failed refresh leaves it false and a later
     * call retries.
     */
    private boolean tokenRefreshed = false;

    /**
     * Kept so that a new config load, or releaseMqtt, can unsubscribe the previous request.
     */
    private Subscription configSubscription;

    private Subscription topicSubscription;

    /**
     * Attached to every dialog put in the queue, so the owner hears about each dismissal.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * A FIFO queue. Its head is the dialog being shown or the next one to show.
     */
    private List<CommonDialog> dialogs;

    /**
     * The id of the dialog most recently shown from the queue. removeDialog uses it to decide
     * which entries to drop.
     */
    private long currentDialogId;
    /**
     * Generated lazily once and then reused, so the home dialog keeps the same id for the
     * presenter's lifetime.
     */
    private long homeDialogId;

    /**
     * -1 means not loaded yet. loadSexInfo only makes a request while the state is still -1.
     */
    private int state = -1;

    private HomeDialog homeDialog;
    /**
     * Makes sure the advert dialog is queued at most once per presenter, however often adverts are
     * reloaded.
     */
    private boolean homeDialogShown;

    public HomePresenter(Context context, HomeView view, DialogInterface.OnDismissListener dismissListener) {
        this.context = context;
        this.view = view;
        this.dismissListener = dismissListener;

        dialogs = new ArrayList<>();
    }

    public void loadPayType() {
        ApiClient client = ApiClient.getInstance();
        // subscribeOn affects the whole chain wherever it appears, so placing it after observeOn
        // still runs the request on io.
        Observable<PayType> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getPayType()
                .compose(new ResponseTransformer<PayType>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        ProgressSubscriber<PayType> payTypeSubscriber = new ProgressSubscriber<PayType>(context, false, false, type -> {
            savePayType(type);
        });
        view.getRxManager().add(observable.subscribe(payTypeSubscriber));
    }

    /**
     * Stores the three payment-method flags under fixed keys.
     */
    private static void savePayType(PayType payType) {
        XApp.getEditor().putBoolean("SP_PAY_ZFB", payType.aliPay)
                .putBoolean("SP_PAY_WX", payType.weChat)
                .putBoolean("SP_PAY_BALANCE", payType.balance)
                .apply();
    }

    public void loadPassengerInfo() {
        ApiClient client = ApiClient.getInstance();
        Observable<PassengerInfoResult> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getPassengerInfo(EmUtil.getPasId())
                .compose(new ResponseTransformer<PassengerInfoResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ProgressSubscriber<PassengerInfoResult> passengerInfoSubscriber = new ProgressSubscriber<PassengerInfoResult>(context, false, false, result -> {
            savePassengerInfo(result);
        });

        view.getRxManager().add(observable.subscribe(passengerInfoSubscriber));
    }

    private void savePassengerInfo(PassengerInfoResult result) {
        // The whole result is cached as JSON under "userInfo" before the view is updated.
        XApp.getEditor().putString("userInfo", new Gson().toJson(result)).apply();
        view.setInfo(result);
    }

    public void refreshToken() {
        if (tokenRefreshed) {
            return;
        }

        ApiClient client = ApiClient.getInstance();
        // Sends the stored token, or an empty string if none is stored, together with the company
        // id.
        Observable<NewToken> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .refreshToken(XApp.getPreferences().getString("sp_token", ""), EmUtil.getCompanyId())
                .compose(new ResponseTransformer<NewToken>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ProgressSubscriber<NewToken> newTokenSubscriber = new ProgressSubscriber<NewToken>(context, false, false, token -> {
            saveToken(token);
        });

        view.getRxManager().add(observable.subscribe(newTokenSubscriber));
    }

    private void saveToken(NewToken token) {
        XApp.getEditor().putString("sp_token", token.token).apply();
        tokenRefreshed = true;
    }

    public void loadFeedbackCount() {
        ApiClient client = ApiClient.getInstance();
        Observable<Integer> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getFeedbackCount(EmUtil.getPasId())
                .compose(new ResponseTransformer<Integer>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ProgressSubscriber<Integer> feedbackCountSubscriber = new ProgressSubscriber<Integer>(context, false, false, new NoErrSubscriberListener<Integer>() {

            @Override
            public void onNext(Integer result) {
                handleFeedbackCount(result);
            }

            public void handleFeedbackCount(Integer number) {
                view.showFeedBack(number);
            }
        });

        view.getRxManager().add(observable.subscribe(feedbackCountSubscriber));
    }

    public void loadUnreadMsgNum() {
        ApiClient client = ApiClient.getInstance();
        // This call has no ResponseTransformer, so onNext gets the raw NoticeNumberResult and its
        // data field carries the count.
        Observable<NoticeNumberResult> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .unreadMsgNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        ProgressSubscriber<NoticeNumberResult> unReadMsgNumSubscriber = new ProgressSubscriber<NoticeNumberResult>(context, false, true, new NoErrSubscriberListener<NoticeNumberResult>() {

            @Override
            public void onNext(NoticeNumberResult result) {
                handleUnreadCount(result);
            }

            public void handleUnreadCount(NoticeNumberResult result) {
                view.showMsgNum(result.data);
            }
        });

        view.getRxManager().add(observable.subscribe(unReadMsgNumSubscriber));
    }


    public void loadMqttConfig() {
        if (mqttRunning) return;
        mqttRunning = true;

        // Cancels any earlier config request before starting a new one.
        if (configSubscription != null)
            configSubscription.unsubscribe();

        ApiClient client = ApiClient.getInstance();

        Observable<MqttConfig> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getConfig()
                .compose(new ResponseTransformer<MqttConfig>())
                .doOnNext(new Action1<MqttConfig>() {
                    @Override
                    public void call(MqttConfig config) {
                        validateConfig(config);
                    }

                    public void validateConfig(MqttConfig config) {
                        // Throwing here turns a config with no connections URL or no client id
                        // into an error, so applyConfig never sees it.
                        if (TextUtils.isEmpty(config.connectionsUrl) || TextUtils.isEmpty(config.clientId))
                            throw new RuntimeException();
                    }
                })
                .compose(upstream -> applyConfigTimeout(upstream))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        configSubscription = observable
                .subscribe(new ProgressSubscriber<MqttConfig>(context, false, false, new NoErrSubscriberListener<MqttConfig>() {
                    @Override
                    public void onNext(MqttConfig mqttConfig) {
                        applyConfig(mqttConfig);
                    }

                    public void applyConfig(MqttConfig config) {
                        // Every field is copied into AppConfig before creatConnect runs.
                        // checkTopic then builds its query from MQTT_CONNECTIONS_URL and
                        // MQTT_CLIENT_ID.
                        AppConfig.MQTT_USER_NAME = config.userName;
                        AppConfig.MQTT_PASSWORD = config.password;
                        AppConfig.MQTT_BROKER = config.broker;
                        AppConfig.MQTT_PORT_HTTP = config.portHttp;
                        AppConfig.MQTT_PORT_TCP = config.portTcp;
                        AppConfig.MQTT_TOPIC = config.topic;
                        AppConfig.MQTT_ACK_TOPIC = config.ackTopic;
                        AppConfig.MQTT_CONNECTIONS_URL = config.connectionsUrl;
                        AppConfig.MQTT_CLIENT_ID = config.clientId;
                        MqttManager.getInstance().creatConnect();
                        checkTopic();
                    }
                }));

        view.getRxManager().add(configSubscription);
    }

    private static Observable applyConfigTimeout(Observable upstream) {
        return upstream.delaySubscription(5L, TimeUnit.SECONDS);
    }

    private void checkTopic() {
        // Cancels any earlier topic check before starting a new one.
        if (topicSubscription != null)
            topicSubscription.unsubscribe();

        ApiClient client = ApiClient.getInstance();
        Observable<List<MqttResult>> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getCurrentTopic(AppConfig.MQTT_CONNECTIONS_URL + AppConfig.MQTT_CLIENT_ID)
                .compose(new ResponseTransformer<List<MqttResult>>(0))
                .doOnNext(new Action1<List<MqttResult>>() {
                    @Override
                    public void call(List<MqttResult> newTopicList) {
                        validateTopics(newTopicList);
                    }

                    public void validateTopics(List<MqttResult> topicList) {
                        // Throws for a null or non-empty list, so only an empty list reaches
                        // onNext. Errors are only logged in onError.
                        if (topicList == null || !topicList.isEmpty()) {
                            throw new RuntimeException();
                        }
                    }
                })
                .compose(upstream -> applyTopicTimeout(upstream))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        topicSubscription = observable
                .subscribe(new ProgressSubscriber<List<MqttResult>>(context, false, false, new HaveErrSubscriberListener<List<MqttResult>>() {

                    @Override
                    public void onNext(List<MqttResult> topicList) {
                        handleTopics(topicList);
                    }

                    @Override
                    public void onError(int code) {
                        Log.e("HomePresenter", "onError" + code);
                    }

                    public void handleTopics(List<MqttResult> topicList) {
                        Log.e("HomePresenter", "checkTopic3");
                        // An empty list triggers releaseMqtt, which restarts loadMqttConfig. As
                        // long as the server keeps returning an empty list, the cycle repeats
                        // roughly every 35 seconds (the 5 s and 30 s delays) plus request time.
                        if (topicList != null && topicList.isEmpty()) {
                            releaseMqtt();
                        }
                    }
                }));

        view.getRxManager().add(topicSubscription);
    }

    private static Observable applyTopicTimeout(Observable upstream) {
        // The topic request is sent 30 seconds after subscribe.
        return upstream.delaySubscription(30L, TimeUnit.SECONDS);
    }

    /**
     * Both pending requests are cancelled and the manager is released. mqttRunning must be cleared
     * before loadMqttConfig runs, or its guard would return at once.
     */
    public void releaseMqtt() {
        if (configSubscription != null)
            configSubscription.unsubscribe();
        if (topicSubscription != null)
            topicSubscription.unsubscribe();
        MqttManager.release();
        mqttRunning = false;
        loadMqttConfig();
    }


    public void loadSexInfo() {
        // After the first successful response, state holds the server's value and later calls make
        // no request, unless that value is itself -1.
        if (state == -1) {
            view.getRxManager().add(ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                    .getSexInfo()
                    .compose(new ResponseTransformer<Integer>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressSubscriber<Integer>(context, false, false, new NoErrSubscriberListener<Integer>() {
                        @Override
                        public void onNext(Integer integer) {
                            handleSexInfo(integer);
                        }

                        public void handleSexInfo(Integer integer) {
                            state = integer;
                            view.setState(state);
                        }
                    })));
        }

    }

    public void loadAdvInfo() {
        long companyId = EmUtil.getCompanyId();

        Observable<List<AdvInfo>> observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .getAdvInfo()
                .compose(new ResponseTransformer<List<AdvInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        view.getRxManager().add(observable.subscribe(new ProgressSubscriber<List<AdvInfo>>(context, false, false,
                list -> handleAdvList(list))));
    }

    /**
     * Splits adverts by displayPosition: 1 goes to the banner only, 2 to the dialog only, 3 to
     * both, and any other value is dropped. Example: positions [1, 2, 3] give banner [first,
     * third] and dialog [second, third]. Both lists are then sorted by AdvInfo's natural order.
     */
    private void handleAdvList(List<AdvInfo> advInfoList) {
        //需要展示的广告列表
        List<AdvInfo> bannerList = new ArrayList<>();
        List<AdvInfo> dialogList = new ArrayList<>();
        if (advInfoList == null || advInfoList.size() == 0) {
            // A null or empty response yields one placeholder banner with sort 1 and no dialog
            // adverts.
            AdvInfo placeholderAdv = new AdvInfo();
            placeholderAdv.advertisementImg = "local_image";
            placeholderAdv.urlAddress = "";
            placeholderAdv.sort = 1;
            bannerList.add(placeholderAdv);
        } else {
            for (AdvInfo info : advInfoList) {
                if (info.displayPosition == 1 || info.displayPosition == 3) {
                    //首页显示
                    bannerList.add(info);
                }
                if (info.displayPosition == 2 || info.displayPosition == 3) {
                    //弹窗显示
                    dialogList.add(info);
                }
            }
            Collections.sort(bannerList);
            Collections.sort(dialogList);
        }

        // The dialog is only queued the first time a response contains dialog adverts.
        if (dialogList.size() > 0 && !homeDialogShown) {
            homeDialogShown = true;
            showHomeDialog(dialogList);
        }
        view.setBannerList(bannerList);
    }

    private void showHomeDialog(List<AdvInfo> advInfos) {
        // Generated only while the id is still 0. The same id is reused afterwards, so
        // removeDialog can match the dialog through currentDialogId.
        if (homeDialogId == 0) {
            homeDialogId = ViewCompat.generateViewId();
        }
        homeDialog = new HomeDialog(context);
        homeDialog.setAdvInfos(advInfos);
        homeDialog.setDialogId(homeDialogId);
        homeDialog.setCanceledOnTouchOutside(false);
        homeDialog.setOnDismissListener(dismissListener);

        // Queued behind any waiting dialogs. showNextDialog displays it only when no queued dialog
        // is currently showing.
        dialogs.add(homeDialog);
        showNextDialog();
    }

    /**
     * Returns the most recently created home dialog, or null if none has been created.
     */
    public HomeDialog getHomeDialog() {
        return homeDialog;
    }


    public void loadNewCoupons() {
        ApiClient client = ApiClient.getInstance();
        Observable<List<RecordResource>> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getNewCoupons()
                .compose(new ResponseTransformer<List<RecordResource>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        ProgressSubscriber<List<RecordResource>> couponsSubscriber = new ProgressSubscriber<List<RecordResource>>(context, false, false, new NoErrSubscriberListener<List<RecordResource>>() {

            @Override
            public void onNext(List<RecordResource> list) {
                handleCoupons(list);
            }

            public void handleCoupons(List<RecordResource> list) {
                // Queues one reward dialog per record, and they are shown one after another.
                for (RecordResource recordResource : list) {
                    showRewardDialog(recordResource);
                }
            }
        });

        view.getRxManager().add(observable.subscribe(couponsSubscriber));
    }

    public void loadHomeInfo() {
        ApiClient client = ApiClient.getInstance();
        Observable<List<HomeInfo>> observable = client.createApi(AppConfig.HOST, CommonService.class)
                .getHomeInfo()
                .compose(new ResponseTransformer<List<HomeInfo>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        ProgressSubscriber<List<HomeInfo>> listProgressSubscriber = new ProgressSubscriber<List<HomeInfo>>(context, false, false, new HaveErrSubscriberListener<List<HomeInfo>>() {

            @Override
            public void onNext(List<HomeInfo> list) {
                handleHomeInfo(list);
            }

            public void handleHomeInfo(List<HomeInfo> list) {
                // A successful list is cached as JSON under "homeList" before the spinner stops
                // and the grid is updated.
                XApp.getEditor().putString("homeList", new Gson().toJson(list)).apply();
                view.stopRefresh();
                view.setHomeInfo(list);

            }

            @Override
            public void onError(int code) {
                // On error, an empty list is cached and shown, so the screen switches to the empty
                // layout.
                XApp.getEditor().putString("homeList", new Gson().toJson(new ArrayList<>())).apply();
                view.setHomeInfo(new ArrayList<>());
                view.stopRefresh();
            }
        });
        view.getRxManager().add(observable.subscribe(listProgressSubscriber));
    }

    public int getDialogCount() {
        return dialogs.size();
    }

    /**
     * Removes every queued dialog whose id equals currentDialogId, including duplicates, then
     * shows the next one. Example: two reward records that share id 7 are both dropped when the
     * one with id 7 is dismissed. An empty queue is left untouched.
     */
    public void removeDialog() {
        if (dialogs.size() > 0) {
            Iterator<CommonDialog> iterator = dialogs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getDialogId() == currentDialogId) {
                    iterator.remove();
                }
            }
            showNextDialog();
        }
    }

    /**
     * If any queued dialog is showing, nothing happens. Example: while the home dialog is showing,
     * two coupon dialogs are only queued; after removeDialog drops the home dialog, the first
     * coupon is shown.
     */
    private void showNextDialog() {
        for (CommonDialog dialog : dialogs) {
            if (dialog.isShowing()) {
                return;
            }
        }

        if (dialogs.size() > 0) {
            // The id is recorded before show, so a dismissal can be matched in removeDialog.
            currentDialogId = dialogs.get(0).getDialogId();
            dialogs.get(0).show();
        }
    }


    //展示活动的优惠券
    public void showRewardDialog(RecordResource recordResource) {
        // A null record is ignored.
        if (recordResource != null) {
            if (recordResource.id == 0) {
                // A record with id 0 is given a generated view id, which is written back into the
                // record so that the dialog can be matched on dismissal.
                recordResource.id = ViewCompat.generateViewId();
            }
            RewardDialog rewardDialog = new RewardDialog(context);
            rewardDialog.bindResource(recordResource);
            rewardDialog.setOnDismissListener(dismissListener);
            rewardDialog.setDialogId(recordResource.id);
            dialogs.add(rewardDialog);
            showNextDialog();
        }
    }
}
