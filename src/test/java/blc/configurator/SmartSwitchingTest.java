package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import java.util.List;
import java.util.Set;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.Test;

class SmartSwitchingTest {

    static final ObjectIdentifier BI1 = new ObjectIdentifier(ObjectType.binaryInput, 1);
    static final ObjectIdentifier BO2 = new ObjectIdentifier(ObjectType.binaryOutput, 2);

    @SuppressWarnings("unchecked")
    private static void selectLines(int... lines) throws Exception {
        // Lines count from 1 and rows from 0, and each further line is added to the selection.
        run(() -> {
            TableView<SmartProgram> table = node("smpgTableView");
            table.getSelectionModel().clearAndSelect(lines[0] - 1);
            for (int i = 1; i < lines.length; i++) {
                table.getSelectionModel().select(lines[i] - 1);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void openAndDownload() throws Exception {
        connectIp();
        select("BACnetTable", 1201);
        click("programing_button");
        // Seeing this fresh object among the action choices proves that this download read the
        // object list.
        ObjectIdentifier added = newObject(1201);
        click("smpgDownload_button");
        waitFor("the download", () -> !node("smpgDownload_button").isDisabled()
                && ((ChoiceBox<ObjectIdentifier>) node("smpgActObj_cb")).getItems().contains(added));
    }

    /**
     * Line 1: when BI1 turns ON for 5 s, switch BO2 ON at priority 8.
     */
    @SuppressWarnings("unchecked")
    private static void editFirstLine() throws Exception {
        selectLines(1);
        click("smpgEdit_button");
        run(() -> ((CheckBox) node("smpgTrig_CheckBox")).fire());
        run(() -> {
            ((ChoiceBox<ObjectIdentifier>) node("smpgTrigObj_cb")).setValue(BI1);
            ((ChoiceBox<String>) node("smpgTrigState_cb")).setValue("ON");
            ((ChoiceBox<ObjectIdentifier>) node("smpgActObj_cb")).setValue(BO2);
            ((ChoiceBox<String>) node("smpgActComm_cb")).setValue("ON");
            ((ChoiceBox<UnsignedInteger>) node("smpgActPriority_cb")).setValue(new UnsignedInteger(8));
        });
        type("smpgTrigTime_Text", "5");
        click("smpgEditOK_button");
    }

    @Test
    @SuppressWarnings("unchecked")
    void editCopyClearUploadDownloadAndRun() throws Exception {
        openAndDownload();
        assertEquals("Running", fx(() -> ((ChoiceBox<String>) node("smpg_cb")).getValue()));
        editFirstLine();
        // The trigger object is shown as its type name followed by its instance.
        assertEquals("binaryInput 1", SmartProgramming.getSmPGList().get(0).getTrigObjStr().get());
        selectLines(1);
        click("smpgCopy_button");
        selectLines(3, 5);
        click("smpgAdd_button");
        selectLines(3);
        click("smpgClear_button");
        click("smpgUpload_button");
        waitFor("lines 1 and 5 on the device", () -> controllers.get(1201).getSmartProgram().keySet().equals(Set.of(1, 5))
                && !node("smpgUpload_button").isDisabled());
        assertEquals(BO2, controllers.get(1201).getSmartProgram().get(5).get("actObj"));

        click("smpgDownload_button");
        waitFor("the device's lines", () -> !SmartProgramming.getSmPGList().get(4).isEmpty() && !node("smpgDownload_button").isDisabled());
        assertEquals("ON", SmartProgramming.getSmPGList().get(4).getActCommandStr().get());
        assertTrue(SmartProgramming.getSmPGList().get(2).isEmpty());

        // Halt sets the state of program 102 to 4, and Run sets it back to 2.
        run(() -> ((ChoiceBox<String>) node("smpg_cb")).setValue("Halt"));
        waitFor("the halted program", () -> controllers.get(1201).getProgramState(102) == 4);
        run(() -> ((ChoiceBox<String>) node("smpg_cb")).setValue("Run"));
        waitFor("the running program", () -> controllers.get(1201).getProgramState(102) == 2);
    }

    @Test
    void lineWithAStateOrCommandWithoutTextCanBeEdited() {
        SmartProgram line = new SmartProgram(new UnsignedInteger(1), false, true, BI1, new UnsignedInteger(2), new UnsignedInteger(5),
                true, BI1, new UnsignedInteger(2), BO2, new UnsignedInteger(6), new UnsignedInteger(8));
        // Switching off trigger and condition leaves their state texts empty, and command 1 shows
        // as ON, even though the line was built with other codes.
        line.setTrig(false);
        line.setCond(false);
        line.setActCommand(new UnsignedInteger(1));
        assertEquals(List.of("", "", "ON"), List.of(line.getTrigStateStr().get(), line.getCondStateStr().get(), line.getActCommandStr().get()));
    }

    @Test
    void lineRefusedByTheDeviceShowsFault() throws Exception {
        openAndDownload();
        editFirstLine();
        // BO2 is removed after the edit, so the window accepts the line but the device refuses it
        // on upload.
        controllers.get(1201).getObjectList().remove(BO2);
        try {
            click("smpgUpload_button");
            waitFor("the alert", () -> alerts().contains("FAULT"));
            closeAlerts();
        } finally {
            // Put back for the later tests that share these controllers.
            controllers.get(1201).getObjectList().add(BO2);
        }
    }
}
