/*
 * Models one BACnet device for JavaFX views. It keeps the device's identity, descriptive strings,
 * MS/TP address, state, timing and object lists as observable properties, so views can bind to
 * them. A device is built empty, from a discovered RemoteDevice (which supplies id, network and
 * MAC), or from given strings. A timer, started at construction and restarted by refreshTimer,
 * drives lastIam and the 30 second timeout check; setState(ONLINE) also records the elapsed time.
 * readObjectList and readVersionNumbers both query the device through the local device held by
 * Main's controller. The first runs on a background thread and hands its result to the FX thread;
 * the second blocks and fills six version numbers.
 */
package blc.configurator;

import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.npdu.NetworkUtils;
import com.serotonin.bacnet4j.type.constructed.BACnetError;
import com.serotonin.bacnet4j.type.enumerated.ErrorCode;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyReferences;
import com.serotonin.bacnet4j.util.PropertyValues;
import com.serotonin.bacnet4j.util.RequestUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Each value is held as a JavaFX property except these plain fields: the six version numbers, the
 * flash format flag, the remote device, the state, the update flag and the timer, which are read
 * through getters.
 */
public class Device {

    /**
     * network, mac and maxMaster are created only by the RemoteDevice constructor, so
     * setMSTPaddress, setMaxMaster and their property getters need a device built that way.
     */
    private IntegerProperty id, network, mac, maxMaster;
    private StringProperty name, modelName, vendorName, vendorId, serialNumber, firmwareRevision, softwareVersion, flashMemory;
    /**
     * Version parts filled by readVersionNumbers; each starts at zero and clearProperties resets
     * it to zero.
     */
    private UnsignedInteger firmwareMajor, firmwareMinor, firmwareBuild, softwareMajor, softwareMinor, softwareBuild;
    private int flashMemoryVersion; //-1 unknown, 0 for "Save now" format, 1 otherwise
    private RemoteDevice remoteDevice;
    /**
     * Every constructor starts at QUERY; afterwards only setState changes it.
     */
    private devStates state;
    /**
     * Kept only for callers through isToUpdate and setToUpdate; nothing in this class reads it.
     */
    private boolean toUpdate;
    private StringProperty stateText;
    /**
     * Epoch milliseconds of the reference point, set at construction and by refreshTimer; lastIam
     * and isTimesUp both measure from it.
     */
    private long timer;
    /**
     * Milliseconds from the timer to the last ONLINE transition or refreshIamTimer call, truncated
     * to int.
     */
    private IntegerProperty lastIam;
    /**
     * Limit in milliseconds that isTimesUp compares the elapsed time against.
     */
    private final long onlineTimeout = 30000;
    /**
     * Each observable list is wrapped by the ListProperty declared after it, and every constructor
     * links each pair, so listeners on the property see changes made to the list.
     */
    private ObservableList<ObjectIdentifier> objectList = FXCollections.observableArrayList();
    private ListProperty<ObjectIdentifier> objectListProp = new SimpleListProperty();
    private ObservableList<ObjectIdentifier> objectListForPG = FXCollections.observableArrayList();
    private ListProperty<ObjectIdentifier> objectListForPGProp = new SimpleListProperty();
    private ObservableList<ObjectIdentifier> objectListForPGAction = FXCollections.observableArrayList();
    private ListProperty<ObjectIdentifier> objectListForPGActionProp = new SimpleListProperty();

    /**
     * Constant names double as display text in setState, so renaming one changes what stateText
     * shows.
     */
    public static enum devStates {
        ONLINE, OFFLINE, RESTARING, LOADING, QUERY, FAULT, CLEARING
    }

    /**
     * Empty device with blank strings, id zero and no remote device; network, mac and maxMaster
     * stay null.
     */
    public Device() {
        id = new SimpleIntegerProperty(0);
        name = new SimpleStringProperty("");
        modelName = new SimpleStringProperty("");
        vendorName = new SimpleStringProperty("");
        vendorId = new SimpleStringProperty("");
        serialNumber = new SimpleStringProperty("");
        firmwareRevision = new SimpleStringProperty("");
        softwareVersion = new SimpleStringProperty("");
        flashMemory = new SimpleStringProperty("");
        flashMemoryVersion = -1;
        state = Device.devStates.QUERY;
        stateText = new SimpleStringProperty(state.name());
        toUpdate = false;
        timer = System.currentTimeMillis();
        lastIam = new SimpleIntegerProperty(0);
        objectListProp.set(objectList);
        objectListForPGProp.set(objectListForPG);
        objectListForPGActionProp.set(objectListForPGAction);
        /*properties for new main version*/
        firmwareMajor = new UnsignedInteger(0);
        firmwareMinor = new UnsignedInteger(0);
        firmwareBuild = new UnsignedInteger(0);
        softwareMajor = new UnsignedInteger(0);
        softwareMinor = new UnsignedInteger(0);
        softwareBuild = new UnsignedInteger(0);
    }

    /**
     * Takes the instance number as id and the network number and MAC from the device's address.
     */
    public Device(RemoteDevice d) {
        id = new SimpleIntegerProperty(d.getInstanceNumber());
        state = Device.devStates.QUERY;
        stateText = new SimpleStringProperty(state.name());
        toUpdate = false;
        timer = System.currentTimeMillis();
        name = new SimpleStringProperty("");
        modelName = new SimpleStringProperty("");
        vendorName = new SimpleStringProperty("");
        vendorId = new SimpleStringProperty("");
        serialNumber = new SimpleStringProperty("");
        firmwareRevision = new SimpleStringProperty("");
        softwareVersion = new SimpleStringProperty("");
        flashMemory = new SimpleStringProperty("");
        flashMemoryVersion = -1;
        remoteDevice = d;
        lastIam = new SimpleIntegerProperty(0);
        network = new SimpleIntegerProperty(d.getAddress().getNetworkNumber().intValue());
        // The MAC text from NetworkUtils.toString is parsed as a decimal int, so Integer.parseInt
        // throws NumberFormatException when that text is not a plain decimal number.
        mac = new SimpleIntegerProperty(Integer.parseInt(NetworkUtils.toString(d.getAddress().getMacAddress())));
        maxMaster = new SimpleIntegerProperty(0);
        objectListProp.set(objectList);
        objectListForPGProp.set(objectListForPG);
        objectListForPGActionProp.set(objectListForPGAction);
        /*properties for new main version*/
        firmwareMajor = new UnsignedInteger(0);
        firmwareMinor = new UnsignedInteger(0);
        firmwareBuild = new UnsignedInteger(0);
        softwareMajor = new UnsignedInteger(0);
        softwareMinor = new UnsignedInteger(0);
        softwareBuild = new UnsignedInteger(0);
        /*just set to true without asking*/
        remoteDevice.getServicesSupported().setReadPropertyMultiple(true);
    }

    /**
     * Builds a device from known values with no remote device; firmwareRevision, softwareVersion
     * and flashMemory are not created here, so their setters and getters need one of the other
     * constructors.
     */
    public Device(Integer id, String name, String modelName, String vendorName, String vendorId,
            String serialNumber) {

        this.id = new SimpleIntegerProperty(id);
        this.name = new SimpleStringProperty(name);
        this.modelName = new SimpleStringProperty(modelName);
        this.vendorName = new SimpleStringProperty(vendorName);
        this.vendorId = new SimpleStringProperty(vendorId);
        this.serialNumber = new SimpleStringProperty(serialNumber);
        state = Device.devStates.QUERY;
        stateText = new SimpleStringProperty(state.name());
        toUpdate = false;
        timer = System.currentTimeMillis();
        lastIam = new SimpleIntegerProperty(0);
        objectListProp.set(objectList);
        objectListForPGProp.set(objectListForPG);
        objectListForPGActionProp.set(objectListForPGAction);
        /*properties for new main version*/
        firmwareMajor = new UnsignedInteger(0);
        firmwareMinor = new UnsignedInteger(0);
        firmwareBuild = new UnsignedInteger(0);
        softwareMajor = new UnsignedInteger(0);
        softwareMinor = new UnsignedInteger(0);
        softwareBuild = new UnsignedInteger(0);
    }

    public boolean isToUpdate() {
        return toUpdate;
    }

    public void setToUpdate(boolean toUpdate) {
        this.toUpdate = toUpdate;
    }

    public void setRemoteDevice(RemoteDevice remoteDevice) {
        this.remoteDevice = remoteDevice;
    }

    public RemoteDevice getRemoteDevice() {
        return remoteDevice;
    }

    public Device.devStates getState() {
        return state;
    }

    /**
     * ONLINE clears the text and stores the milliseconds since the timer in lastIam. Any other
     * state shows its name, a space and extra, e.g. setState(FAULT, "timeout") gives "FAULT
     * timeout", and an empty extra leaves "FAULT ".
     */
    public void setState(Device.devStates newState, String extra) {
        state = newState;
        if (newState == Device.devStates.ONLINE) {
            stateText.set("");
            lastIam.set((int) (System.currentTimeMillis() - timer));
        } else {
            stateText.set(state.name() + " " + extra);
        }
    }

    public void setStateText(String text) {
        stateText.set(text);
    }

    public void setId(Integer id) {
        this.id.set(id);
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setModelName(String modelName) {
        this.modelName.set(modelName);
    }

    public void setVendorName(String vendorName) {
        this.vendorName.set(vendorName);
    }

    public void setVendorId(String vendorId) {
        this.vendorId.set(vendorId);
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision.set(firmwareRevision);
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion.set(softwareVersion);
    }

    /**
     * With "Save now" in the text, the value runs from index 11 up to the first comma at or after
     * index 10, and the format becomes 0. Otherwise it runs from index 1 up to the first comma,
     * and the format becomes 1; e.g. "x42,7" gives "42" with format 1. With no comma, indexOf
     * returns -1, substring throws StringIndexOutOfBoundsException, and both fields stay
     * unchanged.
     */
    public void setFlashMemory(String flashMemory) {
        if (flashMemory.contains("Save now")) {
            this.flashMemory.set(flashMemory.substring(11, flashMemory.indexOf(",", 10)));
            this.flashMemoryVersion = 0;
        } else {
            this.flashMemory.set(flashMemory.substring(1, flashMemory.indexOf(",")));
            this.flashMemoryVersion = 1;
        }
    }

    /**
     * Re-reads network and MAC from another RemoteDevice's address, using the same decimal MAC
     * parsing as the constructor.
     */
    public void setMSTPaddress(RemoteDevice d) {
        network.set(d.getAddress().getNetworkNumber().intValue());
        mac.set(Integer.parseInt(NetworkUtils.toString(d.getAddress().getMacAddress())));
    }

    /**
     * The BACnet unsigned value is narrowed with intValue before storing.
     */
    public void setMaxMaster(UnsignedInteger value) {
        maxMaster.set(value.intValue());
    }

    /**
     * Blanks the descriptive values and versions but keeps id, state, timer, lastIam, object lists
     * and the MS/TP address; vendorName and vendorId receive new property objects instead of being
     * set in place.
     */
    public void clearProperties() {
        name.set("");
        modelName.set("");
        vendorName = new SimpleStringProperty("");
        vendorId = new SimpleStringProperty("");
        serialNumber.set("");
        firmwareRevision.set("");
        softwareVersion.set("");
        flashMemory.set("");
        flashMemoryVersion = -1;
        firmwareMajor = new UnsignedInteger(0);
        firmwareMinor = new UnsignedInteger(0);
        firmwareBuild = new UnsignedInteger(0);
        softwareMajor = new UnsignedInteger(0);
        softwareMinor = new UnsignedInteger(0);
        softwareBuild = new UnsignedInteger(0);

    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber.set(serialNumber);
    }

    public Integer getId() {
        return id.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public String getModelName() {
        return modelName.getValue();
    }

    public String getVendorName() {
        return vendorName.getValue();
    }

    public String getFirmwareRevision() {
        return firmwareRevision.getValue();
    }

    public String getSoftwareVersion() {
        return softwareVersion.getValue();
    }

    public String getFlashMemory() {
        return flashMemory.getValue();
    }

    public int getFlashMemoryVersion() {
        return flashMemoryVersion;
    }

    public void setFlashMemoryVersion(int flashMemoryVersion) {
        this.flashMemoryVersion = flashMemoryVersion;
    }

    public String getVendorId() {
        return vendorId.getValue();
    }

    public String getSerialNumber() {
        return serialNumber.getValue();
    }

    /**
     * Moves the reference point to now, restarting both the lastIam measurement and the timeout
     * window.
     */
    public void refreshTimer() {
        timer = System.currentTimeMillis();
    }

    /**
     * Records the time elapsed since the last refreshTimer without moving the reference point.
     */
    public void refreshIamTimer() {
        lastIam.set((int) (System.currentTimeMillis() - timer));
    }

    /**
     * True only when strictly more than 30000 ms have passed: with refreshTimer at 1000 ms, a
     * check at 31001 gives 30001 and returns true, while a check at 31000 returns false.
     */
    public boolean isTimesUp() {
        return (System.currentTimeMillis() - timer) > onlineTimeout;
    }

    public Integer getLastIam() {
        return lastIam.getValue();
    }

    public ListProperty<ObjectIdentifier> getObjectListProp() {
        return objectListProp;
    }

    public ListProperty<ObjectIdentifier> getObjectListForPGProp() {
        return objectListForPGProp;
    }

    public ListProperty<ObjectIdentifier> getObjectListForPGActionProp() {
        return objectListForPGActionProp;
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty modelNameProperty() {
        return modelName;
    }

    public StringProperty serialNumberProperty() {
        return serialNumber;
    }

    public StringProperty firmwareRevisionProperty() {
        return firmwareRevision;
    }

    public StringProperty softwareVersionProperty() {
        return softwareVersion;
    }

    public StringProperty flashMemoryProperty() {
        return flashMemory;
    }

    public StringProperty stateTextProperty() {
        return stateText;
    }

    public IntegerProperty lastIamProperty() {
        return lastIam;
    }

    public IntegerProperty networkProperty() {
        return network;
    }

    public IntegerProperty macProperty() {
        return mac;
    }

    public IntegerProperty maxMasterProperty() {
        return maxMaster;
    }

    public Integer getMaxMaster() {
        return maxMaster.getValue();
    }

    public void readObjectList() {
        // The BACnet read blocks, so it runs off the JavaFX thread. The object lists back the
        // choice boxes, so they are refilled through Platform.runLater with the list reloads,
        // because scene updates must happen on the FX thread.
        new Thread(() -> {
            try {
                // Uses the application's local device held by Main's controller; a BACnetException
                // is only logged, and no list is touched.
                List<ObjectIdentifier> objects = Main.getController().getAppDevice().readObjectList(getRemoteDevice());
                Platform.runLater(() -> {
                    // The fetched list goes to SmartProgramming rather than to this device's own
                    // objectList; Binding and then SmartProgramming reload their lists from it.
                    SmartProgramming.setObjectList(FXCollections.observableList(objects));
                    Binding.reloadBindList();
                    SmartProgramming.reloadSmPGList();
                });
            } catch (BACnetException ex) {
                Logger.getLogger(Device.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
    }

    /**
     * True only when the stored entry is a BACnetError with code unknownProperty. A real value
     * fails the cast, and any other exception also gives false, so other errors count as known.
     */
    private boolean isPropertyUnknown(PropertyValues pvs, ObjectIdentifier oid, PropertyIdentifier pi) {
        try {
            BACnetError be = (BACnetError) pvs.getNoErrorCheck(oid, pi);
            return be.getErrorCode().equals(ErrorCode.unknownProperty);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads six proprietary version properties of this device in one request and needs
     * remoteDevice to be set. Returns 0 when all six were read, -2 when firmware major is unknown
     * and firmwareRevision contains "R1.2", and -1 in every other case.
     */
    public int readVersionNumbers() throws BACnetException, PropertyValueException {
        PropertyReferences properties = new PropertyReferences();

        ObjectIdentifier oid = remoteDevice.getObjectIdentifier();
        PropertyIdentifier firmwareMajorPI = new PropertyIdentifier(ProprietaryProperties.PROP_FIRMWARE_MAJOR.nr());
        PropertyIdentifier firmwareMinorPI = new PropertyIdentifier(ProprietaryProperties.PROP_FIRMWARE_MINOR.nr());
        PropertyIdentifier firmwareBuildPI = new PropertyIdentifier(ProprietaryProperties.PROP_FIRMWARE_BUILD.nr());
        PropertyIdentifier softwareMajorPI = new PropertyIdentifier(ProprietaryProperties.PROP_SOFTWARE_MAJOR.nr());
        PropertyIdentifier softwareMinorPI = new PropertyIdentifier(ProprietaryProperties.PROP_SOFTWARE_MINOR.nr());
        PropertyIdentifier softwareBuildPI = new PropertyIdentifier(ProprietaryProperties.PROP_SOFTWARE_BUILD.nr());
        properties.add(oid, firmwareMajorPI);//firmer major
        properties.add(oid, firmwareMinorPI);//firmer minor
        properties.add(oid, firmwareBuildPI);//firmer build
        properties.add(oid, softwareMajorPI);//soft major
        properties.add(oid, softwareMinorPI);//soft minor
        properties.add(oid, softwareBuildPI);//soft build
        // A failure of the request itself is outside the try and reaches the caller as
        // BACnetException; only the extraction below falls back to -1.
        PropertyValues pvs = RequestUtils.readProperties(Main.getController().getAppDevice().getLocalDevice(), remoteDevice, properties, null);

        try {
            // Properties are checked in order: firmware major, minor and build, then software.
            // Each value is stored before the next is checked, so on a -1 return the earlier
            // fields already hold new values while the later ones keep their old ones.
            if (isPropertyUnknown(pvs, oid, firmwareMajorPI)) {
                if (firmwareRevision.getValue().isEmpty()) {
                }
                // firmwareRevision must be filled by setFirmwareRevision beforehand for -2 to be
                // possible; if it is null, the NullPointerException is caught and gives -1.
                if (firmwareRevision.getValue().contains("R1.2")) {
                    return -2;
                }
                return -1;
            } else {
                firmwareMajor = (UnsignedInteger) pvs.get(oid, firmwareMajorPI);
                if (isPropertyUnknown(pvs, oid, firmwareMinorPI)) {
                    return -1;
                } else {
                    firmwareMinor = (UnsignedInteger) pvs.get(oid, firmwareMinorPI);
                    if (isPropertyUnknown(pvs, oid, firmwareBuildPI)) {
                        return -1;
                    } else {
                        firmwareBuild = (UnsignedInteger) pvs.get(oid, firmwareBuildPI);
                        if (isPropertyUnknown(pvs, oid, softwareMajorPI)) {
                            return -1;
                        } else {
                            softwareMajor = (UnsignedInteger) pvs.get(oid, softwareMajorPI);
                            if (isPropertyUnknown(pvs, oid, softwareMinorPI)) {
                                return -1;
                            } else {
                                softwareMinor = (UnsignedInteger) pvs.get(oid, softwareMinorPI);
                                if (isPropertyUnknown(pvs, oid, softwareBuildPI)) {
                                    return -1;
                                } else {
                                    softwareBuild = (UnsignedInteger) pvs.get(oid, softwareBuildPI);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reached on a PropertyValueException from pvs.get or a ClassCastException when a
            // value is not an UnsignedInteger.
            return -1;
        }
        // Prints only the firmware parts to standard output, e.g. major 2, minor 5, build 13
        // prints "R2.5.13".
        System.out.println("R" + firmwareMajor.intValue() + "." + firmwareMinor.intValue() + "." + firmwareBuild.intValue());
        return 0;
    }

}
