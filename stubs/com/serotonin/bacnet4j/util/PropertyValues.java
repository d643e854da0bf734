package com.serotonin.bacnet4j.util;

import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.constructed.BACnetError;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the bacnet4j library: the answer to a read of several properties. A property that
 * the device could not give holds a BACnetError.
 */
public class PropertyValues implements Serializable {

    private final HashMap<ObjectIdentifier, HashMap<PropertyIdentifier, Encodable>> values = new HashMap<>();

    public void add(ObjectIdentifier oid, PropertyIdentifier pid, Encodable value) {
        values.computeIfAbsent(oid, o -> new HashMap<>()).put(pid, value);
    }

    public Encodable getNoErrorCheck(ObjectIdentifier oid, PropertyIdentifier pid) {
        return values.getOrDefault(oid, new HashMap<>()).get(pid);
    }

    public Encodable get(ObjectIdentifier oid, PropertyIdentifier pid) throws PropertyValueException {
        Encodable value = getNoErrorCheck(oid, pid);
        if (value instanceof BACnetError) {
            throw new PropertyValueException((BACnetError) value);
        }
        return value;
    }

    /**
     * A missing property gives the text "null" and an error gives its error text here; the library
     * gives null in both cases.
     */
    public String getString(ObjectIdentifier oid, PropertyIdentifier pid) {
        return String.valueOf(getNoErrorCheck(oid, pid));
    }
}
