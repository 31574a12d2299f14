package com.evterel.component.entity;

/**
 * One live push connection of the passenger, as the broker lists it.
 */
public class MqttResult {
}
