/*
 * Sends device commands from the window and checks their effect on the controllers: save to flash,
 * time synchronisation, MS/TP baud rate, wink, reset and a MAC change. The MAC test restores MAC 2
 * in a finally block so later tests find device 1202 where they expect it.
 */
package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import blc.standin.Controller;
import javafx.scene.control.ChoiceBox;
import org.junit.jupiter.api.Test;

class DeviceCommandsTest {

    @Test
    @SuppressWarnings("unchecked")
    void saveToFlashBaudRateAndTimeReachTheControllers() throws Exception {
        connectIp();
        select("BACnetTable", 1201);
        click("flashButton");
        waitFor("the flash save", () -> controllers.get(1201).getFlashCommand() == 1);
        click("timeSynchButton");
        // The time reaches 1203 as well, not only the selected 1201.
        waitFor("the time", () -> controllers.get(1201).getTime() != null && controllers.get(1203).getTime() != null);
        click("mstp_button");
        select("mstpTableView", 1202);
        run(() -> ((ChoiceBox<Integer>) node("baudrate_chooseBox")).setValue(38400));
        click("baudrate_button");
        // 38400 baud arrives on the device as code 3.
        waitFor("the baud rate code", () -> controllers.get(1202).getBaudRateCode() == 3);
    }

    @Test
    void winkNeedsFirmware16AndResetRestartsTheDevice() throws Exception {
        connectIp();
        select("BACnetTable", 1203);
        // 1203 runs firmware R1.2.0, which is below the 1.6 that wink needs.
        assertTrue(fx(() -> node("WinkButton").isDisabled()));
        select("BACnetTable", 1201);
        int winks = controllers.get(1201).getWinks();
        click("WinkButton");
        waitFor("the wink", () -> controllers.get(1201).getWinks() == winks + 1);
        select("BACnetTable", 1202);
        click("reset_button");
        // Reset marks the device RESTARING right away, before it answers again.
        assertEquals(Device.devStates.RESTARING, device(1202).getState());
        waitFor("1202 back online", () -> device(1202).getState() == Device.devStates.ONLINE);
    }

    @Test
    void setMacMovesTheDeviceAndRefusesAMacInUse() throws Exception {
        connectIp();
        Controller c = controllers.get(1202);
        click("mstp_button");
        select("mstpTableView", 1202);
        type("mac_TextField", "1");
        click("mac_button");
        // MAC 1 is already taken, so the device keeps MAC 2.
        assertTrue(fx(Gui::alerts).contains("This MAC is already used"));
        closeAlerts();
        assertEquals(2, c.getMac());
        try {
            type("mac_TextField", "12");
            click("mac_button");
            waitFor("the new MAC", () -> device(1202).macProperty().get() == 12);
            assertEquals(12, c.getMac());
        } finally {
            // The row is selected again before the old MAC is restored.
            select("mstpTableView", 1202);
            type("mac_TextField", "2");
            click("mac_button");
            waitFor("the old MAC", () -> device(1202).macProperty().get() == 2);
        }
    }
}
