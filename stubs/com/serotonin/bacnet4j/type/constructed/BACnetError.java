package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.ErrorCode;

/**
 * Stand-in for the bacnet4j library: the error a device answers in place of a value.
 */
public class BACnetError extends Encodable {

    private final ErrorCode errorCode;

    public BACnetError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "error " + errorCode;
    }
}
