package com.serotonin.bacnet4j.service.confirmed;

/**
 * Stand-in for the bacnet4j library: only its nested type is named, in a DeviceEventListener
 * signature.
 */
public class ReinitializeDeviceRequest {

    public static class ReinitializedStateOfDevice {
    }
}
