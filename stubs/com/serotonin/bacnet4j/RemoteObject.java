package com.serotonin.bacnet4j;

/**
 * Stand-in for the bacnet4j library: named only in a DeviceEventListener signature.
 */
public class RemoteObject {
}
