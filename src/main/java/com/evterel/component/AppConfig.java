package com.evterel.component;

/**
 * Hosts, keys and the push settings of the app. Every server address comes from one setting,
 * the system property "evterel.host", which defaults to this machine.
 */
public class AppConfig {

    public static String HOST = System.getProperty("evterel.host", "http://127.0.0.1:8080/");

    public static String APP_KEY = "passenger";

    public static String MQTT_HOST;
    public static String MQTT_PORT;
    public static String MQTT_TOPIC;
    public static String MQTT_USER_NAME;
    public static String MQTT_PASSWORD;
}
