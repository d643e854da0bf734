package com.serotonin.bacnet4j.obj;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the bacnet4j library: an object of the local device with its property values.
 */
public class BACnetObject {

    private final Map<PropertyIdentifier, Encodable> properties = new HashMap<>();

    public void writeProperty(PropertyIdentifier pid, Encodable value) {
        properties.put(pid, value);
    }
}
