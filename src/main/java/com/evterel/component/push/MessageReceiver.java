/*
 * Receives the in-app broadcasts that MqttManager emits for each MQTT message, parses the JSON
 * payload and dispatches on its msg field. Order status changes, driver GPS updates and charter or
 * rental changes go to the OrderChangeObserver list, which is static and shared through the
 * singleton. When that list is empty, status changes fall back to an MSG_ORDER_STATUS_CHANGE
 * broadcast instead. Some events also raise user notifications through XApp, and finished special
 * orders have their local DymOrder record removed.
 */
package com.evterel.component.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 消息接收类
 */

public class MessageReceiver extends BroadcastReceiver implements OrderChangeSubject {

    /**
     * Lazily created single instance; the constructor is private, so callers must go through
     * getInstance.
     */
    private static MessageReceiver instance;

    public final static String MSG_ORDER_STATUS_CHANGE = "com.evterel.component.MSG_ORDER_STATUS_CHANGE";

    public final static String MSG_CHARTERED_CHANGE = "com.evterel.component.CHARTERED_CHANGE";

    public final static String MSG_RENTAL_CHANGE = "com.evterel.component.RENTAL_CHANGE";

    /**
     * Shared by every caller of the singleton; it stays null until the first addObserver call, and
     * the notify methods check for that.
     */
    private static List<OrderChangeObserver> observers;

    private MessageReceiver() {
    }

    public static MessageReceiver getInstance() {
        if (instance == null) {
            instance = new MessageReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (MqttManager.MQTT_MSG.equals(intent.getAction())) {
                // The payload is the raw MQTT text that MqttManager put under the "msg" extra; a
                // null or malformed string makes JSONObject throw, and the catch at the bottom
                // handles it.
                String mqttStr = intent.getStringExtra("msg");
                try {
                    JSONObject mqttJson = new JSONObject(mqttStr);
                    String msg = mqttJson.optString("msg");
                    // The order fields come from the nested data object; if it is missing,
                    // optJSONObject returns null, the chained calls throw and the catch below
                    // drops the message.
                    if ("statusChange".equals(msg)) {
                        //订单状态改变
                        long orderId = mqttJson.optJSONObject("data").optLong("orderId");
                        int status = mqttJson.optJSONObject("data").optInt("status");
                        String type = mqttJson.optJSONObject("data").optString("serviceType");


                        // For special orders, statuses 10 through 30 in steps of 5 each trigger
                        // notifyUser; 20, 25 and 30 carry the arrival, trip-start and destination
                        // messages.
                        if (type.equals("special")){
                            if (status == 10){
                                XApp.getInstance().notifyUser("");
                            }else if (status == 15){
                                XApp.getInstance().notifyUser("");
                            }else if (status == 20){
                                XApp.getInstance().notifyUser("司机已到达指定地点,请您尽快上车");
                            }else if (status == 25){
                                XApp.getInstance().notifyUser("行程已开始,请您系好安全带");
                            }else if (status == 30){
                                XApp.getInstance().notifyUser("已到达目的地,请携带好随身物品");
                            }
                        }

                        // Observers are told before the local record is looked up, so they see the
                        // change even when the record is deleted right after.
                        onOrderStatusChange(context, orderId, status, type);
                        DymOrder dymOrder = DymOrder.findByIDType(orderId, type);

                        // Example: a special order pushed with status 30 or higher has its
                        // DymOrder row deleted, while status 25 keeps it.
                        if (dymOrder != null && dymOrder.orderType.equals("special") && status >= 30) {
                            //special类型订单进入行程结束状态,删除本地记录
                            dymOrder.delete();
                        }
                    } else if ("gps".equals(msg)) {
                        //司机位置变化
                        double lat = mqttJson.optJSONObject("data").optDouble("latitude");
                        double lng = mqttJson.optJSONObject("data").optDouble("longitude");
                        String type = mqttJson.optJSONObject("data").optString("serviceType");
                        float bearing = (float) mqttJson.optJSONObject("data").optDouble("bearing");
                        long orderId = mqttJson.optJSONObject("data").optLong("orderId");
                        long driverId = mqttJson.optJSONObject("data").optLong("driverId");
                        int status = mqttJson.optJSONObject("data").optInt("status");

                        // GPS updates go only to observers; with none registered they are dropped,
                        // unlike status changes.
                        onDriverLocChange(orderId, lat, lng, bearing, type);

                    } else if ("chartered".equals(msg)) {
                        //包车信息改变了
                        long applyId = mqttJson.optLong("data");
                        // Here data is a bare number, the charter apply id. It is rebroadcast
                        // within this app's package and then passed on as a status change with
                        // status -1.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("applyId", applyId);
                        mIntent.setAction(MSG_CHARTERED_CHANGE);
                        mIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(mIntent);

                        onOrderStatusChange(context, applyId, -1, "chartered");
                    } else if ("rental".equals(msg)) {
                        //出租信息改变了
                        long applyId = mqttJson.optLong("data");
                        // Same flow as charters, with the rental action and type "rental".
                        Intent mIntent = new Intent();
                        mIntent.putExtra("applyId", applyId);
                        mIntent.setAction(MSG_RENTAL_CHANGE);
                        mIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(mIntent);

                        onOrderStatusChange(context, applyId, -1, "rental");
                    } else if ("scheduleStatusChange".equals(msg)) {
                        //排班状态改变
                        long orderId = mqttJson.optJSONObject("data").optLong("orderId");
                        // Schedule changes carry no status, so a fixed status of 10 with type
                        // "cityline" is reported.
                        onOrderStatusChange(context, orderId, 10, "cityline");
                    } else if ("cancel".equals(msg)) {
                        //订单取消或退款
                        int status = mqttJson.optJSONObject("data").optInt("status");
                        String type = mqttJson.optJSONObject("data").optString("serviceType");
                        long orderId = mqttJson.optJSONObject("data").optLong("orderId");

                        // Which notification appears depends on both service type and status:
                        // country 30 means cancelled and 35 refunded; carpool 45 means cancelled
                        // and 55 refunded. Every cancel is still forwarded below, whatever its
                        // status.
                        if (TextUtils.equals(type, "country")) {
                            if (status == 30) {
                                XApp.getInstance().notifyUser("您的班车订单已被取消");
                            } else if (status == 35) {
                                XApp.getInstance().notifyUser("您的班车订单已退款");
                            }
                        } else if (TextUtils.equals(type, "carpool")) {
                            if (status == 45) {
                                XApp.getInstance().notifyUser("您的拼车订单已被取消");
                            } else if (status == 55) {
                                XApp.getInstance().notifyUser("您的拼车订单已退款");
                            }
                        }

                        onOrderStatusChange(context, orderId, status, type);
                    }
                } catch (Exception e) {
                    // Any parsing or dispatch failure only prints the stack trace, and the
                    // broadcast counts as handled either way.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void addObserver(OrderChangeObserver orderChangeObserver) {
        if (observers == null) {
            observers = new ArrayList<>();
        }

        // Duplicates are found by reference, not by equals, so registering the same observer twice
        // keeps a single entry.
        boolean contain = false;
        for (OrderChangeObserver observer : observers) {
            if (orderChangeObserver == observer) {
                contain = true;
            }
        }
        if (!contain) {
            observers.add(orderChangeObserver);
        }
    }

    @Override
    public void deleteObserver(OrderChangeObserver orderChangeObserver) {
        if (observers == null) {
            return;
        }
        // remove matches by equals, unlike the reference check in addObserver.
        observers.remove(orderChangeObserver);
    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String type) {
        if (observers == null || observers.size() == 0) return;
        for (OrderChangeObserver observer : observers) {
            observer.onDriverLocChange(orderId, lat, lng, bearing, type);
        }
    }

    @Override
    public void onOrderStatusChange(Context context, long orderId, int status, String type) {
        // With no observers, the change is rebroadcast as MSG_ORDER_STATUS_CHANGE carrying
        // orderId, serviceType and status; when observers exist, only they are called.
        if (observers == null || observers.size() == 0) {
            Intent intent = new Intent();
            intent.setAction(MSG_ORDER_STATUS_CHANGE);
            intent.putExtra("orderId", orderId);
            intent.putExtra("serviceType", type);
            intent.putExtra("status", status);
            context.sendBroadcast(intent);
            return;
        }
        for (OrderChangeObserver observer : observers) {
            observer.onOrderStatusChange(orderId, status, type);
        }
    }
}
