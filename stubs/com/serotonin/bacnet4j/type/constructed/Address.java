package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.primitive.OctetString;
import com.serotonin.bacnet4j.type.primitive.Unsigned16;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

/**
 * Stand-in for the bacnet4j library: a network number (0 for the local network) and a MAC, one
 * byte on MS/TP, address and port on BACnet/IP.
 */
public class Address extends Encodable {

    private final Unsigned16 networkNumber;
    private final OctetString macAddress;

    public Address(int networkNumber, byte[] macAddress) {
        this.networkNumber = new Unsigned16(networkNumber);
        this.macAddress = new OctetString(macAddress);
    }

    public UnsignedInteger getNetworkNumber() {
        return networkNumber;
    }

    public OctetString getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && ((Address) o).networkNumber.equals(networkNumber)
                && ((Address) o).macAddress.equals(macAddress);
    }

    @Override
    public int hashCode() {
        return networkNumber.hashCode() * 31 + macAddress.hashCode();
    }
}
