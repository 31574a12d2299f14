package com.evterel.component.entity;

/**
 * Posted on EventBus when the push connection or its subscription fails.
 */
public class MqttReconnectEvent {
}
