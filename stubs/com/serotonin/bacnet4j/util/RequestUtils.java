package com.serotonin.bacnet4j.util;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.service.confirmed.ReadPropertyMultipleRequest;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

/**
 * Stand-in for the bacnet4j library: reads that wait for the device's answer.
 */
public class RequestUtils {

    /**
     * Ignores the callback and sends one ReadPropertyMultiple; the library passes each result to
     * the callback and may split the read.
     */
    public static PropertyValues readProperties(LocalDevice localDevice, RemoteDevice d, PropertyReferences refs,
            RequestListener callback) throws BACnetException {
        return (PropertyValues) localDevice.send(d, new ReadPropertyMultipleRequest(refs)).get();
    }

    @SuppressWarnings("unchecked")
    public static SequenceOf<ObjectIdentifier> getObjectList(LocalDevice localDevice, RemoteDevice d) throws BACnetException {
        PropertyReferences refs = new PropertyReferences();
        refs.add(d.getObjectIdentifier(), PropertyIdentifier.objectList);
        try {
            return (SequenceOf<ObjectIdentifier>) readProperties(localDevice, d, refs, null)
                    .get(d.getObjectIdentifier(), PropertyIdentifier.objectList);
        } catch (PropertyValueException e) {
            throw new BACnetException(e.getMessage());
        }
    }
}
