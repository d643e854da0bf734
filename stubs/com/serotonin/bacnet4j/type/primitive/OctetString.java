package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;
import java.util.Arrays;

/**
 * Stand-in for the bacnet4j library: a string of bytes.
 */
public class OctetString extends Encodable {

    private final byte[] value;

    public OctetString(byte[] value) {
        this.value = value;
    }

    public byte[] getBytes() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OctetString && Arrays.equals(((OctetString) o).value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
