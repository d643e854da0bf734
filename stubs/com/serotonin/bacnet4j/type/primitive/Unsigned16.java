package com.serotonin.bacnet4j.type.primitive;

/**
 * Stand-in for the bacnet4j library: an unsigned number of 16 bits.
 */
public class Unsigned16 extends UnsignedInteger {

    public Unsigned16(int value) {
        super(value);
    }
}
