/*
 * Describes one connection choice shown in a JavaFX view. Name, address, type label and status are
 * observable properties, while broadcast, display text and connection type are plain fields. The
 * four-argument constructor derives the type label and display text from the connection type.
 * setType later changes only the type and leaves both derived values as they were.
 */
package net;

import blc.configurator.AppBACnetDevice;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class NetPort {
    private StringProperty name;
    private StringProperty address;
    private StringProperty typeS;
    private StringProperty status;
    private String broadcast;
    private String displayName;
    private AppBACnetDevice.connectionTypes type;

    /**
     * Empty entry of type NO_CONNECTION, with every property holding an empty string.
     */
    public NetPort() {

        name = new SimpleStringProperty("");
        address = new SimpleStringProperty("");
        typeS = new SimpleStringProperty("");
        status = new SimpleStringProperty("");

        broadcast = "";
        displayName = "";
        type = AppBACnetDevice.connectionTypes.NO_CONNECTION;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * type must not be null, because it is compared with equals.
     */
    public NetPort(String name, String ip, String broadcast, AppBACnetDevice.connectionTypes type) {

        this.name = new SimpleStringProperty(name);
        this.address = new SimpleStringProperty(ip);
        this.status =new SimpleStringProperty("");

        this.broadcast = broadcast;
        this.type = type;

        if (this.type.equals(AppBACnetDevice.connectionTypes.UDP)) {
            this.typeS = new SimpleStringProperty("BACnet IP");
            this.displayName = "BACnet IP: " + this.name.getValue() + " (" + this.address.getValue() + ")";
        }

        if (this.type.equals(AppBACnetDevice.connectionTypes.MSTP)) {
            this.typeS = new SimpleStringProperty("BACnet MS/TP");
            this.displayName = "BACnet MS/TP: " + this.name.getValue();
        }

        // No type label is built here, so for NO_CONNECTION getTypeSP returns null.
        if (this.type.equals(AppBACnetDevice.connectionTypes.NO_CONNECTION)) {
            this.displayName =this.name.getValue();
        }
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public String getName() {
        return name.getValue();
    }

    public String getIp() {
        return address.getValue();
    }

    public String getBroadcast() {
        return broadcast;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppBACnetDevice.connectionTypes getType() {
        return type;
    }

    public void setType(AppBACnetDevice.connectionTypes type) {
        this.type = type;
    }

    public StringProperty getStatusSP() {
        return status;
    }

    /**
     * Sets the existing property rather than replacing it, so views bound to getStatusSP see the
     * change.
     */
    public void setStatus(String status) {
        this.status.set(status);
    }

    public StringProperty getAddressSP() {
        return address;
    }
    public StringProperty getNameSP() {
        return name;
    }
    public StringProperty getTypeSP() {
        return typeS;
    }
}
