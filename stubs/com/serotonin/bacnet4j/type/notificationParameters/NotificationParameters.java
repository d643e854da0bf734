package com.serotonin.bacnet4j.type.notificationParameters;

/**
 * Stand-in for the bacnet4j library: named only in a DeviceEventListener signature.
 */
public class NotificationParameters {
}
