package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: named only in a DeviceEventListener signature.
 */
public class EventState {
}
