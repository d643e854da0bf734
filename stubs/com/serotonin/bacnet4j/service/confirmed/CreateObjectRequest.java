/*
 * Only carries its values: unlike the library's confirmed requests, it has no handler that creates
 * the object on the receiving device.
 */
package com.serotonin.bacnet4j.service.confirmed;

import com.serotonin.bacnet4j.type.constructed.PropertyValue;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

/**
 * Stand-in for the bacnet4j library: creates an object with its first property values.
 */
public class CreateObjectRequest extends ConfirmedRequestService {

    private final ObjectIdentifier objectIdentifier;
    private final SequenceOf<PropertyValue> listOfInitialValues;

    public CreateObjectRequest(ObjectIdentifier objectIdentifier, SequenceOf<PropertyValue> listOfInitialValues) {
        this.objectIdentifier = objectIdentifier;
        this.listOfInitialValues = listOfInitialValues;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    public SequenceOf<PropertyValue> getListOfInitialValues() {
        return listOfInitialValues;
    }
}
