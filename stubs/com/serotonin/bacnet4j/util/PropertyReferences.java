package com.serotonin.bacnet4j.util;

import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bacnet4j library: the properties to read, object by object.
 */
public class PropertyReferences implements Serializable {

    private final LinkedHashMap<ObjectIdentifier, List<PropertyIdentifier>> properties = new LinkedHashMap<>();

    public void add(ObjectIdentifier oid, PropertyIdentifier pid) {
        properties.computeIfAbsent(oid, o -> new ArrayList<>()).add(pid);
    }

    /**
     * The lists hold PropertyIdentifier here; the library's getProperties gives lists of
     * PropertyReference.
     */
    public Map<ObjectIdentifier, List<PropertyIdentifier>> getProperties() {
        return properties;
    }
}
