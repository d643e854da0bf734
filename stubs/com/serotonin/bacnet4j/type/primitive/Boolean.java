package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;

/**
 * Stand-in for the bacnet4j library: a BACnet boolean.
 */
public class Boolean extends Encodable {

    private final boolean value;

    public Boolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Boolean && ((Boolean) o).value == value;
    }

    @Override
    public int hashCode() {
        return java.lang.Boolean.hashCode(value);
    }

    @Override
    public String toString() {
        return java.lang.Boolean.toString(value);
    }
}
