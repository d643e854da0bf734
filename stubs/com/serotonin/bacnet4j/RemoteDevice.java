/*
 * Holds a device's instance number, latest address, vendor id and supported services as plain
 * fields, with no link to a local device.
 */
package com.serotonin.bacnet4j;

import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.ServicesSupported;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

/**
 * Stand-in for the bacnet4j library: a device on the network, known from its I-Am. Its address
 * follows the device's latest I-Am.
 */
public class RemoteDevice {

    private final int instanceNumber;
    private volatile Address address;
    private int vendorId;
    private ServicesSupported servicesSupported = new ServicesSupported();

    public RemoteDevice(int instanceNumber, Address address) {
        this.instanceNumber = instanceNumber;
        this.address = address;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return new ObjectIdentifier(ObjectType.device, instanceNumber);
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public ServicesSupported getServicesSupported() {
        return servicesSupported;
    }

    public void setServicesSupported(ServicesSupported servicesSupported) {
        this.servicesSupported = servicesSupported;
    }
}
