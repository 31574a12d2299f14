package com.evterel.component.entity;

/**
 * Where and how the app connects for push messages.
 */
public class MqttConfig {
    public String userName;
    public String password;
    public String broker;
    public String portHttp;
    public String portTcp;
    public String topic;
    public String ackTopic;
    public String connectionsUrl;
    public String clientId;
}
