package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;

/**
 * Stand-in for the bacnet4j library: a property with its value.
 */
public class PropertyValue extends Encodable {

    private final PropertyIdentifier propertyIdentifier;
    private final Encodable value;

    /**
     * Holds no array index or priority, which the library's PropertyValue also carries.
     */
    public PropertyValue(PropertyIdentifier propertyIdentifier, Encodable value) {
        this.propertyIdentifier = propertyIdentifier;
        this.value = value;
    }

    public PropertyIdentifier getPropertyIdentifier() {
        return propertyIdentifier;
    }

    public Encodable getValue() {
        return value;
    }
}
