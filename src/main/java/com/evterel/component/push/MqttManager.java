/*
 * Keeps one MQTT connection for the logged-in passenger. creatConnect checks its guards and builds
 * the client and options, then doConnect connects and subscribes to the passenger's own topic.
 * Each arriving message is rebroadcast within the app under MQTT_MSG, where MessageReceiver parses
 * it. A lost connection retries after three seconds through the handler, while connect or
 * subscribe failures post an MqttReconnectEvent for other code to handle. release tears everything
 * down, including pending retries.
 */
package com.evterel.component.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.MqttReconnectEvent;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MqttManager {

    private static String TAG = "MqttManager";

    private static MqttManager mInstance;
    public static String MQTT_MSG = "com.evterel.component.MQTT_MSG";

    /**
     * Set just before connect and cleared on connect success, subscribe success and connection
     * loss; while it is set, creatConnect returns early so attempts do not overlap.
     */
    private boolean isConnecting = false;

    private String pullTopic;
    /**
     * QoS 2 (exactly once) is used for the subscription, the will message and published messages
     * alike.
     */
    private int qos = 2;

    private MqttAndroidClient client;
    private MqttConnectOptions conOpt;

    private RxManager rxManager = new RxManager();

    /**
     * This callback consumes plain messages, but Runnables posted with postDelayed still run,
     * because Handler executes a message's own callback before consulting this one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    public static MqttManager getInstance() {
        if (mInstance == null) {
            mInstance = new MqttManager();
        }
        return mInstance;
    }

    public static void release() {
        Log.e(TAG, "onRelease");
        if (mInstance != null) {
            mInstance.disConnect();
        }
    }


    public void creatConnect() {
        String TAG = "MqttManager";
        // The guards run in order: not logged in, already connecting, already connected, then no
        // publish topic. Any one of them ends the call without touching the current client.
        if (!XApp.getPreferences().getBoolean("isLogin", false)) {
            Log.e(TAG, "SP_ISLOGIN");
            return;
        }

        if (isConnecting) {
            Log.e(TAG, "isConnecting");
            return;
        }

        if (isConnected()) {
            Log.e(TAG, "isConnected");
            return;
        }

        if (TextUtils.isEmpty(AppConfig.MQTT_TOPIC)) {
            Log.e(TAG, "");
            return;
        }
        // The old client's service bindings are released before it is replaced by a new instance
        // below.
        if (client != null) {
            client.unregisterResources();
        }


        Log.e(TAG, "creatConnect");
        // Example: app key k1 and passenger 7 give topic /trip/passenger/k1/7 and client id
        // passenger-7.
        pullTopic = "/trip/passenger/" + EmUtil.getAppKey() + "/" + EmUtil.getPasId();

        String publishUrl = "tcp://" + AppConfig.MQTT_BROKER + ":" + AppConfig.MQTT_PORT_TCP;

        String clientId = "passenger-" + EmUtil.getPasId();
        // Options are built once and then reused, so the will topic and payload set here reflect
        // the passenger id from the first call.
        if (conOpt == null) {
            conOpt = new MqttConnectOptions();
            conOpt.setCleanSession(true);
            conOpt.setUserName(AppConfig.MQTT_USER_NAME);
            conOpt.setPassword(AppConfig.MQTT_PASSWORD.toCharArray());
            conOpt.setConnectionTimeout(20);
            conOpt.setKeepAliveInterval(20);
            String message = "{\"terminal_uid\":\"" + clientId + "\"}";
            // The broker publishes this non-retained will if the client drops without a clean
            // disconnect.
            conOpt.setWill(pullTopic, message.getBytes(), qos, false);
        }

        client = new MqttAndroidClient(XApp.getInstance(), publishUrl, clientId);

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.e(TAG, "connectionLost");
                isConnecting = false;
                // The retry goes back through creatConnect, so all the guards apply again;
                // disConnect removes this pending Runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        creatConnect();
                    }
                }, 3000);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String mqttMsg = new String(message.getPayload());

                Log.e(TAG, "messageArrived" + mqttMsg);

                Intent intent = new Intent();
                intent.putExtra("msg", mqttMsg);
                intent.setAction(MQTT_MSG);
                intent.setPackage(XApp.getInstance().getPackageName());
                // Setting the package keeps the broadcast inside this app, where MessageReceiver
                // picks it up.
                XApp.getInstance().sendBroadcast(intent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        doConnect();
    }

    private void doConnect() {
        Log.e(TAG, "doConnect ");
        try {
            isConnecting = true;
            client.connect(conOpt, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    isConnecting = false;
                    Log.e(TAG, "connectSuccess");
                    try {
                        // Unsubscribing first clears any earlier subscription to the same topic
                        // before it is subscribed again.
                        client.unsubscribe(pullTopic);
                        client.subscribe(pullTopic, qos, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                isConnecting = false;
                                Log.e(TAG, "subscribeSuccess");
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e(TAG, "subscribeFail");
                                // Failures do not retry here; recovery relies on whatever code
                                // handles MqttReconnectEvent.
                                sendReconnectEvent();
                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connectFailure   " + exception.getMessage());
                    sendReconnectEvent();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by connect itself are only logged.
            Log.e(TAG, "doConnect exception-->" + e.getMessage());
        }
    }

    private void sendReconnectEvent() {
        EventBus.getDefault().post(new MqttReconnectEvent());
    }

    public void publish(String msg) {
        if (StringUtils.isBlank(msg)) {
            return;
        }
        // Messages sent while disconnected are dropped without notice; publishing goes to
        // AppConfig.MQTT_TOPIC, not to the subscribed pullTopic.
        if (client != null && client.isConnected()) {
            MqttMessage message = new MqttMessage(msg.getBytes());
            message.setQos(qos);
            try {
                client.publish(AppConfig.MQTT_TOPIC, message);
                Log.e(TAG, "Publishing msg: " + message);
            } catch (MqttException e) {
                Log.e(TAG, "Publishing msg exception " + e.getMessage());
            }
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    private MqttManager() {

    }

    private void disConnect() {
        // Pending Rx work and delayed reconnects are cleared first, so a queued retry cannot
        // reopen the connection after release.
        rxManager.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isConnecting = false;
        if (client == null) {
            return;
        }

        try {
            client.unregisterResources();
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            // Nulling the client makes isConnected return false and lets the next creatConnect
            // build a fresh client.
            client = null;
        } catch (MqttException e) {
            Log.e(TAG, "MqttException");
            e.fillInStackTrace();
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException");
            e.fillInStackTrace();
        }
    }
}
