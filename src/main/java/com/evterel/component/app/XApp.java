package com.evterel.component.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: one preferences file for the whole app, the location service that feeds
 * LocReceiver, the push receiver and the passenger's notifications.
 */
public class XApp extends Application {

    private static final String PREFERENCES = "em";
    private static final String CHANNEL = "order";
    private static final String ROUTE_ROOT = "com.alibaba.android.arouter.routes.ARouter$$Root$$app";

    private static XApp instance;

    private AMapLocationClient locationClient;
    private int notifyId;

    public static XApp getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(MessageReceiver.getInstance(), new IntentFilter(MqttManager.MQTT_MSG));
        initRouter();
    }

    /**
     * ARouter finds its generated route groups by scanning the installed dex files; where it finds
     * none, the groups of the generated root are registered through its own API.
     */
    private void initRouter() {
        ARouter.init(this);
        try {
            IRouteRoot root = (IRouteRoot) Class.forName(ROUTE_ROOT).newInstance();
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            root.loadInto(groups);
            for (Class<? extends IRouteGroup> group : groups.values()) {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            Log.e("XApp", "no route groups: " + e);
        }
    }

    /**
     * Starts the location service once. Each fix is kept as the last location and handed to
     * LocReceiver.
     */
    public void startLocService() {
        if (locationClient != null) return;
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this::onLocation);
        locationClient.startLocation();
    }

    private void onLocation(AMapLocation location) {
        if (location.getErrorCode() != 0) return;
        EmLoc loc = new EmLoc();
        loc.latitude = location.getLatitude();
        loc.longitude = location.getLongitude();
        loc.accuracy = location.getAccuracy();
        loc.locationType = location.getLocationType();
        loc.address = location.getAddress();
        loc.poiName = location.getPoiName();
        loc.city = location.getCity();
        loc.cityCode = location.getCityCode();
        loc.district = location.getDistrict();
        loc.adCode = location.getAdCode();
        getEditor().putString(EmUtil.SP_LAST_LOC, new Gson().toJson(loc)).apply();
        LocReceiver.getInstance().onLoc(loc);
    }

    /**
     * Shows the message as a notification that opens the app, marked with "fromNotify".
     */
    public void notifyUser(String msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "订单", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) intent = new Intent();
        intent.putExtra("fromNotify", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(++notifyId, builder.build());
    }
}
