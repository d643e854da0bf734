package com.serotonin.bacnet4j.type.enumerated;

import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bacnet4j library: a BACnet enumeration value, read as the name of its constant
 * where it has one.
 */
public class Enumerated extends UnsignedInteger {

    private static final Map<Class<?>, Map<Integer, String>> NAMES = new ConcurrentHashMap<>();

    public Enumerated(int value) {
        super(value);
    }

    static <T extends Enumerated> T named(T constant, String name) {
        NAMES.computeIfAbsent(constant.getClass(), c -> new ConcurrentHashMap<>()).put(constant.intValue(), name);
        return constant;
    }

    @Override
    public String toString() {
        return NAMES.getOrDefault(getClass(), Map.of()).getOrDefault(intValue(), super.toString());
    }
}
