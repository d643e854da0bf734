package com.serotonin.bacnet4j.exception;

import com.serotonin.bacnet4j.type.constructed.BACnetError;

/**
 * Stand-in for the bacnet4j library: the device answered an error in place of a property value.
 */
public class PropertyValueException extends Exception {

    public PropertyValueException(BACnetError error) {
        super(String.valueOf(error));
    }
}
