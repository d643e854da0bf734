/*
 * Drives the bindings view of controller 1201 through the running window and checks what reaches
 * the Controllers set shared by the whole run. openAndDownload opens the view and reads the
 * device's bindings and object list, and edit fills one table line through the edit panel. The
 * tests edit, refuse, send, read back, halt and run. They also make the device refuse a line and
 * replay a download answer that was cut short.
 */
package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.Test;

class BindingTest {

    static final ObjectIdentifier BO1 = new ObjectIdentifier(ObjectType.binaryOutput, 1);
    static final ObjectIdentifier BO2 = new ObjectIdentifier(ObjectType.binaryOutput, 2);
    static final ObjectIdentifier BV1 = new ObjectIdentifier(ObjectType.binaryValue, 1);

    /**
     * Uses the time text "5", which the first test later finds as the time stored on the device.
     */
    private static void edit(int line, String source, ObjectIdentifier destination) throws Exception {
        edit(line, source, destination, "5");
    }

    @SuppressWarnings("unchecked")
    private static void edit(int line, String source, ObjectIdentifier destination, String time) throws Exception {
        run(() -> ((TableView<BindData>) node("bindTableView")).getSelectionModel().clearAndSelect(line - 1));
        click("bindEdit_button");
        type("bindSrc_text", source);
        run(() -> ((ChoiceBox<ObjectIdentifier>) node("bindDest_cb")).setValue(destination));
        type("bindTime_text", time);
        run(() -> ((ChoiceBox<UnsignedInteger>) node("bindPriority_cb")).setValue(new UnsignedInteger(8)));
        click("bindEditOK_buttob");
    }

    /**
     * Opens the bindings of 1201 and downloads them, which also reads its object list.
     */
    @SuppressWarnings("unchecked")
    private static void openAndDownload() throws Exception {
        connectIp();
        select("BACnetTable", 1201);
        click("program_button");
        // Seeing this fresh object among the destination choices proves that this download read
        // the object list, rather than leaving one from an earlier test.
        ObjectIdentifier added = newObject(1201);
        run(() -> Main.getController().setLabelIcon(""));
        click("bindRefresh_button");
        waitFor("the download", () -> node("smpgIcon_edit").isVisible() && !node("bindRefresh_button").isDisabled()
                && ((ChoiceBox<ObjectIdentifier>) node("bindDest_cb")).getItems().contains(added));
    }

    @Test
    @SuppressWarnings("unchecked")
    void editCreateObjectSendDownloadAndRun() throws Exception {
        openAndDownload();
        assertEquals("Running", fx(() -> ((ChoiceBox<String>) node("bind_cb")).getValue()));
        edit(1, "1200.BV5", BO1);
        edit(2, "1200.BI1", BO2);
        edit(3, "1201.BV5", BV1);
        assertTrue(fx(() -> node("bindEditPanel").isVisible()), "the binding target itself is refused as source");
        click("bindEditCancel_button");
        edit(3, "1200.BV6", BV1, "");
        assertTrue(fx(() -> node("bindEditPanel").isVisible()), "a binding needs a time");
        assertEquals("", Binding.getSmBindList().get(2).getDestObjStr().get());
        click("bindEditCancel_button");
        edit(4, "1300.SCH2", BV1);
        ObjectIdentifier bv333 = new ObjectIdentifier(ObjectType.binaryValue, 333);
        // The device is expected to hold BV333 after the create button, and the object list button
        // then rereads it into the destination choices.
        click("createObject_button");
        waitFor("BV333 on the device", () -> controllers.get(1201).getObjectList().contains(bv333));
        click("bindObjectList_button");
        waitFor("BV333 in the object list", () -> ((ChoiceBox<ObjectIdentifier>) node("bindDest_cb")).getItems().contains(bv333));
        run(() -> ((TableView<BindData>) node("bindTableView")).getSelectionModel().clearAndSelect(1));
        click("bindClear_button");
        click("bindSend_button");
        waitFor("lines 1 and 4 on the device", () -> controllers.get(1201).getBindings().keySet().equals(Set.of(1, 4))
                && !node("bindSend_button").isDisabled());
        Map<String, ?> first = controllers.get(1201).getBindings().get(1);
        assertEquals(List.of(new UnsignedInteger(1200), new ObjectIdentifier(ObjectType.binaryValue, 5), BO1, new UnsignedInteger(5)),
                List.of(first.get("srcID"), first.get("srcObj"), first.get("destObj"), first.get("time")));

        click("bindRefresh_button");
        waitFor("the device's lines", () -> "1200.BV5".equals(Binding.getSmBindList().get(0).getSrcObjStr().get())
                && "1300.SCH2".equals(Binding.getSmBindList().get(3).getSrcObjStr().get()));
        assertTrue(Binding.getSmBindList().get(1).isEmpty());

        // Halt shows as Halted in the box and as state 4 of program 101 on the device, and Run
        // sets that state back to 2.
        run(() -> ((ChoiceBox<String>) node("bind_cb")).setValue("Halt"));
        waitFor("the halted program", () -> "Halted".equals(((ChoiceBox<String>) node("bind_cb")).getValue()));
        assertEquals(4, controllers.get(1201).getProgramState(101));
        run(() -> ((ChoiceBox<String>) node("bind_cb")).setValue("Run"));
        waitFor("the running program", () -> controllers.get(1201).getProgramState(101) == 2);
    }

    @Test
    void bindingRefusedByTheDeviceShowsUploadFailure() throws Exception {
        openAndDownload();
        edit(1, "1200.BV5", BO2);
        // BO2 is removed after the edit, so the window accepts the line but the device refuses it
        // on send.
        controllers.get(1201).getObjectList().remove(BO2);
        try {
            click("bindSend_button");
            waitFor("the failure", () -> Binding.getStatus() == Binding.BindingStatus.UPLOADING_FAIL);
            waitFor("the alert", () -> alerts().contains("Cannot upload bindings to device1201"));
            closeAlerts();
        } finally {
            // Put back for the later tests that share these controllers.
            controllers.get(1201).getObjectList().add(BO2);
        }
    }

    @Test
    void downloadAfterAnIncompleteOneCountsItsOwnLines() throws Exception {
        openAndDownload();
        controllers.get(1201).getBindings().clear();
        controllers.get(1201).getBindings().put(1, Map.of("srcID", new UnsignedInteger(1200), "srcObj", BV1, "destObj", BO1,
                "bindType", new UnsignedInteger(0), "time", new UnsignedInteger(5), "priority", new UnsignedInteger(8)));
        // an earlier download announced three lines and ended after the first
        Binding.recivedDonwloadAnswer(new UnsignedInteger(1), new UnsignedInteger(1200), BV1, BO1, new UnsignedInteger(0),
                new UnsignedInteger(5), new UnsignedInteger(8), new UnsignedInteger(0), new UnsignedInteger(3));
        waitFor("the alert", () -> !alerts().isEmpty());
        closeAlerts();
        click("bindRefresh_button");
        // The refresh must read the device's one line and end in IDLE, rather than wait for the
        // three lines announced earlier.
        waitFor("the device's line", () -> "1200.BV1".equals(Binding.getSmBindList().get(0).getSrcObjStr().get())
                && !node("bindRefresh_button").isDisabled());
        assertEquals(Binding.BindingStatus.IDLE, Binding.getStatus());
    }
}
