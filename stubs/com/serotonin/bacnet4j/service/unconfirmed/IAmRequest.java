/*
 * Carries only the device identifier and the vendor, unlike the library's I-Am, which also holds
 * the maximum APDU length and segmentation support.
 */
package com.serotonin.bacnet4j.service.unconfirmed;

import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

/**
 * Stand-in for the bacnet4j library: a device tells its instance and vendor.
 */
public class IAmRequest extends UnconfirmedRequestService {

    private final ObjectIdentifier iAmDeviceIdentifier;
    private final int vendorId;

    public IAmRequest(ObjectIdentifier iAmDeviceIdentifier, int vendorId) {
        this.iAmDeviceIdentifier = iAmDeviceIdentifier;
        this.vendorId = vendorId;
    }

    public ObjectIdentifier getIAmDeviceIdentifier() {
        return iAmDeviceIdentifier;
    }

    public int getVendorId() {
        return vendorId;
    }
}
