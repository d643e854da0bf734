package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: the BACnet property numbers; proprietary ones are made with the constructor.
 */
public class PropertyIdentifier extends Enumerated {

    /**
     * Only fifteen properties have constants here; the library defines a constant for every
     * standard property.
     */
    public static final PropertyIdentifier applicationSoftwareVersion = named(new PropertyIdentifier(12), "applicationSoftwareVersion");
    public static final PropertyIdentifier firmwareRevision = named(new PropertyIdentifier(44), "firmwareRevision");
    public static final PropertyIdentifier maxMaster = named(new PropertyIdentifier(64), "maxMaster");
    public static final PropertyIdentifier modelName = named(new PropertyIdentifier(70), "modelName");
    public static final PropertyIdentifier objectList = named(new PropertyIdentifier(76), "objectList");
    public static final PropertyIdentifier objectName = named(new PropertyIdentifier(77), "objectName");
    public static final PropertyIdentifier presentValue = named(new PropertyIdentifier(85), "presentValue");
    public static final PropertyIdentifier programChange = named(new PropertyIdentifier(90), "programChange");
    public static final PropertyIdentifier programState = named(new PropertyIdentifier(92), "programState");
    public static final PropertyIdentifier segmentationSupported = named(new PropertyIdentifier(107), "segmentationSupported");
    public static final PropertyIdentifier stateText = named(new PropertyIdentifier(110), "stateText");
    public static final PropertyIdentifier statusFlags = named(new PropertyIdentifier(111), "statusFlags");
    public static final PropertyIdentifier vendorIdentifier = named(new PropertyIdentifier(120), "vendorIdentifier");
    public static final PropertyIdentifier vendorName = named(new PropertyIdentifier(121), "vendorName");
    public static final PropertyIdentifier serialNumber = named(new PropertyIdentifier(372), "serialNumber");

    public PropertyIdentifier(int value) {
        super(value);
    }
}
