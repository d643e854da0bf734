package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;

/**
 * Stand-in for the bacnet4j library: an object type with an instance number.
 */
public class ObjectIdentifier extends Encodable {

    private final ObjectType objectType;
    private final int instanceNumber;

    /**
     * No range check here; the library throws IllegalArgumentException for an instance number
     * outside 0 to 4194303.
     */
    public ObjectIdentifier(ObjectType objectType, int instanceNumber) {
        this.objectType = objectType;
        this.instanceNumber = instanceNumber;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && ((ObjectIdentifier) o).objectType.equals(objectType)
                && ((ObjectIdentifier) o).instanceNumber == instanceNumber;
    }

    @Override
    public int hashCode() {
        return objectType.intValue() << 22 | instanceNumber;
    }

    @Override
    public String toString() {
        return objectType + " " + instanceNumber;
    }
}
