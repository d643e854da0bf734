/*
 * Declares each of its eleven callbacks without a default body, so any class that implements it
 * must define all of them.
 */
package com.serotonin.bacnet4j.event;

import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.RemoteObject;
import com.serotonin.bacnet4j.obj.BACnetObject;
import com.serotonin.bacnet4j.service.confirmed.ReinitializeDeviceRequest;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.Choice;
import com.serotonin.bacnet4j.type.constructed.DateTime;
import com.serotonin.bacnet4j.type.constructed.PropertyValue;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.constructed.TimeStamp;
import com.serotonin.bacnet4j.type.enumerated.EventState;
import com.serotonin.bacnet4j.type.enumerated.EventType;
import com.serotonin.bacnet4j.type.enumerated.MessagePriority;
import com.serotonin.bacnet4j.type.enumerated.NotifyType;
import com.serotonin.bacnet4j.type.notificationParameters.NotificationParameters;
import com.serotonin.bacnet4j.type.primitive.CharacterString;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

/**
 * Stand-in for the bacnet4j library: what a local device tells the program about the network. This
 * stand-in calls listenerException, iAmReceived and privateTransferReceived.
 */
public interface DeviceEventListener {

    void listenerException(Throwable e);

    void iAmReceived(RemoteDevice d);

    void privateTransferReceived(Address from, UnsignedInteger vendorId, UnsignedInteger serviceNumber, Sequence serviceParameters);

    void iHaveReceived(RemoteDevice d, RemoteObject o);

    void covNotificationReceived(UnsignedInteger subscriberProcessIdentifier, RemoteDevice initiatingDevice,
            ObjectIdentifier monitoredObjectIdentifier, UnsignedInteger timeRemaining, SequenceOf<PropertyValue> listOfValues);

    void eventNotificationReceived(UnsignedInteger processIdentifier, RemoteDevice initiatingDevice,
            ObjectIdentifier eventObjectIdentifier, TimeStamp timeStamp, UnsignedInteger notificationClass,
            UnsignedInteger priority, EventType eventType, CharacterString messageText, NotifyType notifyType,
            com.serotonin.bacnet4j.type.primitive.Boolean ackRequired, EventState fromState, EventState toState,
            NotificationParameters eventValues);

    boolean allowPropertyWrite(Address from, BACnetObject obj, PropertyValue pv);

    void propertyWritten(Address from, BACnetObject obj, PropertyValue pv);

    void textMessageReceived(RemoteDevice textMessageSourceDevice, Choice messageClass, MessagePriority messagePriority,
            CharacterString message);

    void reinitializeDevice(Address from, ReinitializeDeviceRequest.ReinitializedStateOfDevice reinitializedStateOfDevice);

    void synchronizeTime(Address from, DateTime dateTime, boolean utc);
}
