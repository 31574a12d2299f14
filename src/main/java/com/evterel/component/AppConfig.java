package com.evterel.component;

/**
 * Hosts, keys and the push settings of the app. Every server address comes from one setting,
 * the system property "evterel.host", which defaults to this machine.
 */
public class AppConfig {

    public static String HOST = System.getProperty("evterel.host", "http://127.0.0.1:8080/");

    public static String URL_CENTER = HOST;
    public static String apiUrl = HOST;
    public static String COMMON_URL = HOST;

    public static String baseUrl = HOST;
    public static String app_code = HOST;

    /**
     * The hosts of the platform's driver QR codes, settings like the backend's address.
     */
    public static String SCAN_HOST_ONE = System.getProperty("evterel.scanhost.one", "scanhost-one.example");
    public static String SCAN_HOST_TWO = System.getProperty("evterel.scanhost.two", "scanhost-two.example");

    public static String IMAGE_HOST = HOST + "images/";
    public static String IMG_SERVER = IMAGE_HOST;
    public static String imageUrl = IMAGE_HOST;

    public static String h5Url = HOST + "h5/";

    /**
     * Where pictures (the avatar, the real-name photos) are uploaded: a storage host that answers
     * a multipart form (token, file) with the file's hash and key. A setting like the backend's
     * address, system property "evterel.uploadhost"; by default the backend itself.
     */
    public static String UPLOAD_HOST = System.getProperty("evterel.uploadhost", HOST);

    /** The app's version as the manifest gives it. */
    public static String versionName = "1.0";

    public static String APP_KEY = "passenger";
    public static String appKey = APP_KEY;
    public static String APP_SECRET = "";

    /**
     * The security centre's server (this backend) and the app's account there.
     */
    public static String SECURITY_HOST = HOST;
    public static String SECURITY_APP_KEY = APP_KEY;
    public static String SECURITY_APP_SECRET = "";

    public static String SECURITY_APP_ID = "";

    public static String WX_APP_ID = "";
    public static String QQ_APP_ID = "";

    public static String MQTT_TOPIC;
    public static String MQTT_USER_NAME;
    public static String MQTT_PASSWORD;
    public static String MQTT_BROKER;
    public static String MQTT_PORT_HTTP;
    public static String MQTT_PORT_TCP;
    public static String MQTT_ACK_TOPIC;
    public static String MQTT_CONNECTIONS_URL;
    public static String MQTT_CLIENT_ID;
}
