package com.serotonin.bacnet4j.service.unconfirmed;

import com.serotonin.bacnet4j.type.constructed.DateTime;

/**
 * Stand-in for the bacnet4j library: sets the clock of the devices, in UTC.
 */
public class UTCTimeSynchronizationRequest extends UnconfirmedRequestService {

    private final DateTime time;

    public UTCTimeSynchronizationRequest(DateTime time) {
        this.time = time;
    }

    public DateTime getTime() {
        return time;
    }
}
