package com.serotonin.bacnet4j.type.primitive;

/**
 * Stand-in for the bacnet4j library: an unsigned number of 8 bits.
 */
public class Unsigned8 extends UnsignedInteger {

    public Unsigned8(int value) {
        super(value);
    }
}
