package com.serotonin.bacnet4j.service.unconfirmed;

import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

/**
 * Stand-in for the bacnet4j library: asks the devices, all or those in an instance range, for an
 * I-Am.
 */
public class WhoIsRequest extends UnconfirmedRequestService {

    private final UnsignedInteger low;
    private final UnsignedInteger high;

    public WhoIsRequest() {
        this(null, null);
    }

    public WhoIsRequest(UnsignedInteger low, UnsignedInteger high) {
        this.low = low;
        this.high = high;
    }

    public boolean isInRange(int instance) {
        return low == null || (instance >= low.intValue() && instance <= high.intValue());
    }
}
