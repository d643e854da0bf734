package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the bacnet4j library: which services a device supports. setAll gives the value of
 * every service not set one by one.
 */
public class ServicesSupported extends Encodable {

    /**
     * Nothing reads these settings back, unlike the library class, which has a getter for each
     * service.
     */
    private boolean all;
    private final Map<String, java.lang.Boolean> services = new HashMap<>();

    public void setAll(boolean value) {
        all = value;
        services.clear();
    }

    public void setIAm(boolean value) {
        services.put("iAm", value);
    }

    public void setIHave(boolean value) {
        services.put("iHave", value);
    }

    public void setWhoIs(boolean value) {
        services.put("whoIs", value);
    }

    public void setUnconfirmedPrivateTransfer(boolean value) {
        services.put("unconfirmedPrivateTransfer", value);
    }

    public void setReinitializeDevice(boolean value) {
        services.put("reinitializeDevice", value);
    }

    public void setReadProperty(boolean value) {
        services.put("readProperty", value);
    }

    public void setReadPropertyMultiple(boolean value) {
        services.put("readPropertyMultiple", value);
    }
}
