/*
 * Checks connecting and device discovery: the start view with its interface table, a BACnet/IP
 * connection to the three controllers, and an MS/TP connection over a pair of pseudo terminals. It
 * also checks a Who-Is range and a requery of cleared properties. Tests that change the range or
 * the connection restore them in finally blocks so later tests find all three controllers online
 * over IP.
 */
package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import blc.standin.Controllers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import net.NetInterfaces;
import net.NetPort;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Order annotations rank this class and its start test first when the run uses an order-based
 * class and method orderer.
 */
@Order(1)
class ConnectionTest {

    @Test
    @Order(1)
    void startOpensConnectionViewWithInterfaces() throws Exception {
        start();
        assertTrue(fx(() -> node("connection_Panel").isVisible() && !node("bacnet_Panel").isVisible()));
        assertEquals(List.of(NetInterfaces.getNIClist()), fx(() -> List.copyOf(((TableView<?>) node("netTableView")).getItems())));
    }

    @Test
    void connectOverIpListsAndQueriesControllersAndDisconnectEmptiesList() throws Exception {
        connectIp();
        Device d = device(1203);
        assertEquals(2, d.networkProperty().get());
        assertEquals(3, d.macProperty().get());
        assertEquals("BLC-24 1203", d.getName());
        assertEquals("BLC-24", d.getModelName());
        assertEquals("849-1203", d.getSerialNumber());
        assertEquals("R1.2.0", d.getFirmwareRevision());
        assertEquals("R1.2.0", d.getSoftwareVersion());
        assertEquals("Saved", d.getFlashMemory());
        assertEquals(3, fx(() -> ((TableView<?>) node("BACnetTable")).getItems().size()));
        disconnect();
        waitFor("an empty list", () -> app().getListOfBLC().isEmpty() && !app().isConnected());
    }

    @Test
    @SuppressWarnings("unchecked")
    void connectOverMstpListsControllersAsStations() throws Exception {
        start();
        Path line = Files.createTempDirectory("blc").resolve("line");
        // socat joins two pseudo terminals, /dev/ttyS77 for the program and the temporary link for
        // the controllers, so both sides talk over a serial line. Creating the link under /dev
        // needs write access there.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyS77", "pty,raw,echo=0,link=" + line).start();
        // A separate Controllers set for the serial line, started once both links exist and
        // stopped in finally.
        Controllers stations = new Controllers(0, Controllers.DEFAULT_DEVICES);
        try {
            waitFor("the serial line", () -> Files.exists(line) && Files.exists(Path.of("/dev/ttyS77")));
            stations.startSerial(line.toString());
            run(() -> ((ChoiceBox<Integer>) node("commPortBaudrate_chooseBox")).setValue(38400));
            connect(new NetPort("ttyS77", "", "255", AppBACnetDevice.connectionTypes.MSTP));
            waitFor("the stations online", () -> online(1201, 1202, 1203));
            // Over MS/TP, device 1202 reports network 0 and its MAC as station address 2.
            assertEquals(0, device(1202).networkProperty().get());
            assertEquals(2, device(1202).macProperty().get());
            assertEquals("BLC-230", device(1202).getModelName());
        } finally {
            // Closes the serial connection, the stations and socat, so the next connectIp starts
            // without them.
            disconnect();
            stations.stop();
            socat.destroy();
        }
    }

    @Test
    void findWithRangeListsOnlyDevicesInRange() throws Exception {
        connectIp();
        // Only devices 1201 to 1202 should answer the find, and 1203 stays out of the list.
        type("whoIsFrom_Text", "1201");
        type("whoIsTo_Text", "1202");
        click("button");
        try {
            waitFor("1201 and 1202", () -> online(1201, 1202));
            assertNull(device(1203));
            assertEquals("1202", fx(() -> ((Label) node("to_Label")).getText()));
        } finally {
            // An empty range finds every device again, which later tests need with all three
            // online.
            type("whoIsFrom_Text", "");
            type("whoIsTo_Text", "");
            click("button");
            waitFor("all three", () -> online(1201, 1202, 1203));
        }
    }

    @Test
    void requeryReadsClearedPropertiesAgain() throws Exception {
        connectIp();
        Device d = device(1202);
        // After the properties are cleared on the JavaFX thread, requery must fill the name and
        // firmware revision again.
        run(d::clearProperties);
        click("requeryButton");
        waitFor("the properties", () -> "BLC-230 1202".equals(d.getName()) && "R1.6.2".equals(d.getFirmwareRevision()));
    }
}
