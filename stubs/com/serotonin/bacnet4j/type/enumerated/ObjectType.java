package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: the BACnet object types.
 */
public class ObjectType extends Enumerated {

    /**
     * Only seven types have constants here; the library defines every standard object type.
     */
    public static final ObjectType binaryInput = named(new ObjectType(3), "binaryInput");
    public static final ObjectType binaryOutput = named(new ObjectType(4), "binaryOutput");
    public static final ObjectType binaryValue = named(new ObjectType(5), "binaryValue");
    public static final ObjectType device = named(new ObjectType(8), "device");
    public static final ObjectType program = named(new ObjectType(16), "program");
    public static final ObjectType schedule = named(new ObjectType(17), "schedule");
    public static final ObjectType multiStateValue = named(new ObjectType(19), "multiStateValue");

    public ObjectType(int value) {
        super(value);
    }
}
