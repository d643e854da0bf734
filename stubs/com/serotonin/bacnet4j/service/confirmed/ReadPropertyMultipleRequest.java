package com.serotonin.bacnet4j.service.confirmed;

import com.serotonin.bacnet4j.util.PropertyReferences;

/**
 * Stand-in for the bacnet4j library: reads several properties in one request; the answer is a
 * PropertyValues.
 */
public class ReadPropertyMultipleRequest extends ConfirmedRequestService {

    private final PropertyReferences propertyReferences;

    public ReadPropertyMultipleRequest(PropertyReferences propertyReferences) {
        this.propertyReferences = propertyReferences;
    }

    public PropertyReferences getPropertyReferences() {
        return propertyReferences;
    }
}
