/*
 * Loads firmware through the upgrade view. firmware builds a file, and choose picks it in the
 * program's own file dialog by typing with xdotool. The tests then check the model shown, which
 * devices are offered and the state texts each device passes through. The upgrade test ends with
 * connectIp to return to the devices view with all controllers online.
 */
package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import org.junit.jupiter.api.Test;

class FirmwareTest {

    /**
     * A .fblc file: model, hardware, firmware and software versions, size and CRC, then the image.
     */
    private static Path firmware(int model, int size) throws Exception {
        // The 16-byte header holds the eight model and version bytes, the image size as a
        // big-endian int and a CRC of 0, so a size of 1000 gives a 1016-byte file.
        ByteBuffer file = ByteBuffer.allocate(16 + size).put(new byte[]{(byte) model, 1, 1, 7, 0, 1, 7, 0}).putInt(size).putInt(0);
        for (int i = 0; i < size; i++) {
            file.put((byte) (i * 7));
        }
        Path path = Files.createTempFile("firmware", ".fblc");
        return Files.write(path, file.array());
    }

    /**
     * Picks the file in the program's own file dialog, typing its path as a person would.
     */
    private static void choose(Path file) throws Exception {
        // The title lets xdotool find the dialog window by name.
        run(() -> Main.getController().fileChooser.setTitle("Firmware file"));
        // Fired without waiting for the result, so this thread stays free to type into the dialog.
        Platform.runLater(() -> ((Button) node("fileButton")).fire());
        // Tries up to three times to focus the dialog, open its location field with ctrl+l,
        // replace the text with the path and press Return. It exits 0 once no such window is
        // visible and 1 after three tries, and timeout ends it after 60 s.
        String typePath = "for i in 1 2 3; do w=$(xdotool search --sync --onlyvisible --name 'Firmware file' | head -1);"
                + " xdotool windowfocus --sync $w; sleep 1; xdotool key ctrl+l; sleep 0.5; xdotool key ctrl+a;"
                + " xdotool type --delay 20 '" + file + "'; sleep 0.5; xdotool key Return; sleep 2;"
                + " xdotool search --onlyvisible --name 'Firmware file' || exit 0; done; exit 1";
        Process typing = new ProcessBuilder("timeout", "60", "bash", "-c", typePath).inheritIO().start();
        assertEquals(0, typing.waitFor(), "the file dialog took the path");
        // The model label fills in once the program has read the file.
        waitFor("the file", () -> ((Label) node("modelLabel")).getText().startsWith("Model"));
    }

    @Test
    void upgradeLoadsEachCompatibleDevice() throws Exception {
        connectIp();
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        for (int id : new int[]{1201, 1202}) {
            // Records each state text with its device id. The list is synchronized because
            // listeners may add to it while the test thread reads it.
            device(id).stateTextProperty().addListener((o, old, text) -> states.add(id + " " + text.trim()));
        }
        click("upgrademenu_button");
        choose(firmware(0, 1000));
        assertEquals("Model: BLC-230", fx(() -> ((Label) node("modelLabel")).getText()));
        // Only the two BLC-230 devices are offered, since 1203 is a BLC-24.
        assertEquals(2, fx(() -> ((TableView<?>) node("BACnetTable")).getItems().size()));
        select("BACnetTable", 1201, 1202);
        click("loadButton");
        waitFor("both loaded", () -> states.contains("1201 RESTARING") && states.contains("1202 RESTARING"));
        assertTrue(states.containsAll(List.of("1201 LOADING 100 %", "1202 LOADING 100 %")), states.toString());
        assertFalse(states.stream().anyMatch(s -> s.contains("FAULT")), states.toString());
        waitFor("the update time in the log", () -> ((TextArea) node("logArea")).getText().contains("Updating time - "));
        connectIp();
    }

    @Test
    void fileOfUnknownModelLeavesLoadDisabled() throws Exception {
        connectIp();
        click("upgrademenu_button");
        choose(firmware(9, 300));
        assertEquals("Model: ???", fx(() -> ((Label) node("modelLabel")).getText()));
        assertTrue(fx(() -> ((TableView<?>) node("BACnetTable")).getItems().isEmpty() && node("loadButton").isDisabled()));
        click("bacnetView_button");
    }
}
