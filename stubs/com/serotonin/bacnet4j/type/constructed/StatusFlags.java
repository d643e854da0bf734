package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;

/**
 * Stand-in for the bacnet4j library: the four status flags of an object.
 */
public class StatusFlags extends Encodable {

    private final boolean inAlarm;
    private final boolean fault;
    private final boolean overridden;
    private final boolean outOfService;

    public StatusFlags(boolean inAlarm, boolean fault, boolean overridden, boolean outOfService) {
        this.inAlarm = inAlarm;
        this.fault = fault;
        this.overridden = overridden;
        this.outOfService = outOfService;
    }

    /**
     * Only fault can be read here; the library has getters for all four flags.
     */
    public boolean isFault() {
        return fault;
    }
}
