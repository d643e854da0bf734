package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: the codes of a BACnet error.
 */
public class ErrorCode extends Enumerated {

    public static final ErrorCode objectIdentifierAlreadyExists = named(new ErrorCode(24), "objectIdentifierAlreadyExists");
    public static final ErrorCode unknownObject = named(new ErrorCode(31), "unknownObject");
    public static final ErrorCode unknownProperty = named(new ErrorCode(32), "unknownProperty");

    public ErrorCode(int value) {
        super(value);
    }
}
