package com.serotonin.bacnet4j.service;

import java.util.Objects;

/**
 * Stand-in for the bacnet4j library: a vendor and one of its private-transfer service numbers.
 */
public class VendorServiceKey {

    private final int vendorId;
    private final int serviceNumber;

    public VendorServiceKey(int vendorId, int serviceNumber) {
        this.vendorId = vendorId;
        this.serviceNumber = serviceNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VendorServiceKey && ((VendorServiceKey) o).vendorId == vendorId
                && ((VendorServiceKey) o).serviceNumber == serviceNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendorId, serviceNumber);
    }
}
