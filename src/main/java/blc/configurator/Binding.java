package blc.configurator;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.service.confirmed.CreateObjectRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.PropertyValue;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.constructed.StatusFlags;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.CharacterString;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyReferences;
import com.serotonin.bacnet4j.util.PropertyValues;
import com.serotonin.bacnet4j.util.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Binding {

    /**
     * Target device of every request and read in this class; setBlcToProgram must be called before
     * any transfer, since each one dereferences it.
     */
    private static Device blcToProgram;

    /**
     * Returned by getServiceNumber; the requests built here take their service numbers from
     * BindingPTServices.
     */
    private static final int serviceNumber = 10;

    private static final long timeout = 3;
    /**
     * Vendor identifier placed in every private transfer request sent from this class.
     */
    private static final int vendor = 849;

    private static final int maxBinds = 11;

    private static List<ObjectIdentifier> objectList;
    /**
     * Current phase of a transfer, null until first assigned. Confirmations only advance an upload
     * while it is UPLOADING, and timeout picks its alert from it.
     */
    private static BindingStatus status;
    private static int bindNumber;

    /**
     * Count of non-empty rows taken when an upload starts; once linesSent reaches it, the next
     * confirmation ends the upload.
     */
    private static int linesToSend = 0;
    /**
     * Taken from the first download reply's numberOfLines and decremented once per reply; a value
     * above 0 when the device reports nextLine 0 marks the download as failed.
     */
    private static int linesToDownload = 0;
    /**
     * Incremented once per sendBinding and reset by sendDeleteAll.
     */
    private static int linesSent = 0;
    /**
     * 1-based line currently being uploaded; 0 means no line is selected yet, so getNextLineNumber
     * scans from the first row.
     */
    private static int nextLine = 0;
    /**
     * Number of rows clearSmBindList creates; download replies index the table by line - 1, so
     * device line numbers must stay within 1..maxLines.
     */
    private static int maxLines = 48;

    /**
     * Rows are addressed by line number minus one, so clearSmBindList must fill it before a
     * download replaces rows by index.
     */
    private static ObservableList<BindData> smBindList = FXCollections.observableArrayList();

    /**
     * Written by readProgramStatus on the polling thread and read inside its runLater block to
     * fill the combo box.
     */
    private static String bacnetProgramStatus;
    private static boolean bacnetProgramFault = false;
    /**
     * Created when the class loads, but its worker thread only exists after the first start().
     */
    private static ProgramStateThread pgState = new ProgramStateThread("BIND state thread");;

    /**
     * Field layout of one uploaded line; the keys that sendBinding puts in its map must match
     * these element names.
     */
    private static final SequenceDefinition PT_BIND2_REQ
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("srcID", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("srcObj", ObjectIdentifier.class, false, false),
                    new SequenceDefinition.ElementSpecification("destObj", ObjectIdentifier.class, false, false),
                    new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("bindType", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("time", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("priority", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("nextLine", UnsignedInteger.class, false, false)
            );

    /**
     * Layout of one downloaded line; unlike the upload request it puts line first and adds
     * numberOfLines, the total the device holds.
     */
    private static final SequenceDefinition PT_BIND2_DOWNLOAD
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("srcID", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("srcObj", ObjectIdentifier.class, false, false),
                    new SequenceDefinition.ElementSpecification("destObj", ObjectIdentifier.class, false, false),
                    new SequenceDefinition.ElementSpecification("bindType", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("time", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("priority", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("nextLine", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("numberOfLines", UnsignedInteger.class, false, false)
            );

    /**
     * Reply to an uploaded line: the echoed line number plus an answer code in the BindAnswer
     * numbering.
     */
    private static final SequenceDefinition PT_BIND_ANSWER
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("answer", UnsignedInteger.class, false, false)
            );

    /**
     * Delete reply carrying only the answer code.
     */
    private static final SequenceDefinition PT_BIND2_DEL_ANSWER
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("answer", UnsignedInteger.class, false, false)
            );

    /**
     * Delete request with one "line" element; sendDeleteAll fills it with the count of non-empty
     * rows, not with a line number.
     */
    private static final SequenceDefinition PT_BIND2_DELETE
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false)
            );

    /**
     * Download request naming the single line wanted, 0 for the first one.
     */
    private static final SequenceDefinition PT_BIND2_DOWNLOAD_REQ
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false)
            );

    private static final SequenceDefinition CREATE_OBJ_INIT
            = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("name", CharacterString.class, false, false)
            );

    /**
     * Phases stored in status; the handlers below only set IDLE, DOWNLOADING, DOWNLOADING_FAIL,
     * UPLOADING and UPLOADING_FAIL.
     */
    public static enum BindingStatus {
        IDLE,
        DOWNLOADING,
        DOWNLOADING_FAIL,
        UPLOADING,
        UPLOADING_FAIL,
        WAITING
    }

    /**
     * Private transfer service numbers: 12 uploads one line, 13 deletes, 14 downloads. The
     * enclosing class reads value directly to fill each request.
     */
    public static enum BindingPTServices {

        @SuppressWarnings("unused")
        PT_SERVICE_BIND2_REQ(12),
        @SuppressWarnings("unused")
        PT_SERVICE_BIND2_DELETE(13),
        @SuppressWarnings("unused")
        PT_SERVICE_BIND2_DOWNLOAD(14);

        @SuppressWarnings("unused")
        private final int value;

        private BindingPTServices(int value) {
            this.value = value;
        }
    }

    /**
     * Numeric bind kinds 1 to 3 as carried in the bindType field.
     */
    public static enum BindType {
        @SuppressWarnings("unused")
        Unconfirmed_COV(0x01),

        @SuppressWarnings("unused")
        Confirmed_COV(0x02),

        @SuppressWarnings("unused")
        Poll(0x03);

        @SuppressWarnings("unused")
        private final int value;

        private BindType(int value) {
            this.value = value;
        }
    }

    /**
     * Answer codes 0, 1 and 2 that the device returns. recivedConfirm and recivedDelConfirm switch
     * on the same raw integers.
     */
    public static enum BindAnswer {
        BIND_CONFIRMED(0), BIND_DELETED(1), BIND_FAULT(2);

        private final int value;

        private BindAnswer(int value) {
            this.value = value;
        }

        public int nr() {
            return value;
        }

        /**
         * Maps a raw code back to its constant and returns null for any other code. It is an
         * instance method, so a constant is needed to call it.
         */
        public BindAnswer get(int value) {
            if (value == 0) {
                return BIND_CONFIRMED;
            } else if (value == 1) {
                return BIND_DELETED;
            } else if (value == 2) {
                return BIND_FAULT;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null until a transfer or setStatus has assigned a phase.
     */
    public static BindingStatus getStatus() {
        return status;
    }

    public static Device getBlcToProgram() {
        return blcToProgram;
    }

    public static void setBlcToProgram(Device blcToProgram) {
        Binding.blcToProgram = blcToProgram;
    }

    public static int getServiceNumber() {
        return serviceNumber;
    }

    public static SequenceDefinition getPT_BIND2_REQ() {
        return PT_BIND2_REQ;
    }

    public static SequenceDefinition getPT_BIND_ANSWER() {
        return PT_BIND_ANSWER;
    }

    public static SequenceDefinition getPT_BIND2_DEL_ANSWER() {
        return PT_BIND2_DEL_ANSWER;
    }

    public static SequenceDefinition getPT_BIND2_DOWNLOAD() {
        return PT_BIND2_DOWNLOAD;
    }

    public static void setObjectList(List<ObjectIdentifier> loi) {
        objectList = loi;
    }

    /**
     * Asks the device for one bind line. For lineN 0 it first calls readVersionNumbers: -1 or -2
     * shows an update alert and re-enables the refresh button, and any negative result returns
     * before status changes. Replies arrive in recivedDonwloadAnswer, which calls back here with
     * the next line number.
     */
    @SuppressWarnings({"static-access", "unchecked", "rawtypes"})
    public static void sendDownloadReq(int lineN) throws BACnetException, PropertyValueException {

        Map<String, Encodable> valuesPriv = new HashMap<>();

        /*check if is device with correct firmware version*/
        int verCheck = 0;

        // The version check runs only on the first request, so the chained requests from
        // recivedDonwloadAnswer do not read the device again.
        if (lineN == 0) {

            verCheck = blcToProgram.readVersionNumbers();
            if (verCheck < 0) {
                switch (verCheck) {
                    case -1:
                        Platform.runLater(() -> {
                            Main.getController().schowAlert("Update required", "Firmware update for device " + Binding.getBlcToProgram().getId() + " (" + Binding.getBlcToProgram().getModelName() + ") is required.\n\nWarning: Before update save the configuration to file.");
                            Main.getController().getBindRefresh_button().setDisable(false);
                        });
                        break;
                    case -2:
                        Platform.runLater(() -> {
                            Main.getController().schowAlert("Update required", "Firmware update for device " + Binding.getBlcToProgram().getId() + " (" + Binding.getBlcToProgram().getModelName() + ") is required.\n\nWarning: Update will restore factory settings.");
                            Main.getController().getBindRefresh_button().setDisable(false);
                        });
                        break;
                }
                return;
            }
        }

        // device has correct firmware version
        status = BindingStatus.DOWNLOADING;
        System.out.println("BIND2 Download Req");
        // Line 0 starts a fresh download: the line count is reset, all rows are cleared and the
        // timer is started. Later lines only reset the running timer.
        if (lineN == 0) {
            linesToDownload = 0;
            // Rows are cleared in place, so the table keeps its maxLines size for the index-based
            // replacement that follows.
            getSmBindList().stream().forEach((b) -> {
                b.clear();
            });
            BindTimer.init(5000);
            BindTimer.start();
        } else {
            BindTimer.reset();
        }
        // Blanks the sync icon; it returns as "synchro" only when a download finishes without
        // failure.
        Platform.runLater(() -> {
            Main.getController().setLabelIcon("");
        });

        // The key must match the single element name in PT_BIND2_DOWNLOAD_REQ.
        valuesPriv.put("line", new UnsignedInteger(lineN));

        Sequence parameters = new Sequence(PT_BIND2_DOWNLOAD_REQ, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, BindingPTServices.PT_SERVICE_BIND2_DOWNLOAD.value, parameters);
        // Sent unconfirmed, so nothing waits here; progress depends on the reply handler and on
        // BindTimer.
        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);
    }

    /**
     * Stores one downloaded line and requests the next. Example: numberOfLines 3 sets the count to
     * 3, and three replies bring it to 0; a final reply with nextLine 0 and count 0 ends in IDLE.
     * If nextLine 0 arrives after only two replies, the count of 1 gives DOWNLOADING_FAIL. A reply
     * with numberOfLines 0 means the device has no bindings and also ends in IDLE.
     */
    @SuppressWarnings("unused")
    public static void recivedDonwloadAnswer(UnsignedInteger line, UnsignedInteger srcID, ObjectIdentifier srcObj, ObjectIdentifier destObj, UnsignedInteger type, UnsignedInteger time, UnsignedInteger priority, UnsignedInteger nextLine, UnsignedInteger numberOfLines) throws BACnetException, PropertyValueException {

        if (numberOfLines.intValue() > 0) {
            // Only a count of 0 is overwritten, so the total is taken once; sendDownloadReq(0)
            // resets it for each new download.
            if (linesToDownload == 0) {
                linesToDownload = numberOfLines.intValue();
            }
            linesToDownload--;
            Platform.runLater(() -> {
                smBindList.set(line.intValue() - 1, new BindData(line.intValue(), srcID, srcObj, destObj, type, time, priority));
                smBindList.get(line.intValue() - 1).setEmpty(false);
            });
            if (nextLine.intValue() != 0) {
                // The next request is sent from inside this handler, and it resets BindTimer.
                sendDownloadReq(nextLine.intValue());
            } else {
                if (linesToDownload > 0) {
                    BindTimer.stop();
                    status = BindingStatus.DOWNLOADING_FAIL;
                    Platform.runLater(() -> {
                        Main.getController().schowAlert("Downloading failure", "Cannot download bindings from device" + blcToProgram.getId().toString());
                    });
                } else {
                    BindTimer.stop();
                    status = BindingStatus.IDLE;
                    Platform.runLater(() -> {
                        Main.getController().setLabelIcon("synchro");
                    });
                }
                Platform.runLater(() -> Main.getController().setBindRefresh_button(false));
            }
        } else {
            BindTimer.stop();
            status = BindingStatus.IDLE;
            Platform.runLater(() -> {
                Main.getController().setBindRefresh_button(false);
                Main.getController().setLabelIcon("synchro");
            });
        }
    }

    /**
     * Asks the device to create objID with its objectName set to name; the result of the request
     * is not examined here.
     */
    public static void createObject(ObjectIdentifier objID, String name) throws PropertyValueException {
        Map<String, Encodable> valuesPriv = new HashMap<>();

        valuesPriv.put("name", new CharacterString(name));
        CreateObjectRequest priv = new CreateObjectRequest(objID, new SequenceOf<>(new PropertyValue(PropertyIdentifier.objectName, new CharacterString(name))));

        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);
    }

    /**
     * Takes a 1-based line and returns the 1-based number of the next non-empty row after it, or 0
     * if there is none. Index i holds line i + 1, so starting at i = actualLine skips the current
     * row. Example: with rows 3 and 7 filled, input 3 scans indexes 3 to 6 and returns 7, and
     * input 7 returns 0.
     */
    private static int getNextLineNumber(int actualLine) {
        int value = 0;

        if (actualLine < smBindList.size()) {
            for (int i = actualLine; i < smBindList.size(); i++) {
                if (!smBindList.get(i).isEmpty()) {
                    value = i + 1;
                    break;
                }
            }
        } else {
            value = 0;
        }
        return value;
    }

    @SuppressWarnings({"static-access", "unchecked", "rawtypes"})
    public static void sendDeleteAll() throws PropertyValueException, BACnetException {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        new PropertyIdentifier(3000200);

        /*check if is device with correct firmware version*/
        // The firmware check returns before the status and counters change.
        int verCheck = blcToProgram.readVersionNumbers();
        if (verCheck < 0) {
            switch (verCheck) {
                case -1:
                    Platform.runLater(() -> {
                        Main.getController().schowAlert("Update required", "Firmware update for device " + Binding.getBlcToProgram().getId() + " (" + Binding.getBlcToProgram().getModelName() + ") is required.\n\nWarning: Before update save the configuration to file.");
                        Main.getController().getBindSend_button().setDisable(false);
                    });
                    break;
                case -2:
                    Platform.runLater(() -> {
                        Main.getController().schowAlert("Update required", "Firmware update for device " + Binding.getBlcToProgram().getId() + " (" + Binding.getBlcToProgram().getModelName() + ") is required.\n\nWarning: Update will restore factory settings.");
                        Main.getController().getBindSend_button().setDisable(false);
                    });
                    break;
            }
            return;
        }

        status = BindingStatus.UPLOADING;

        // Counters restart so the linesSent == linesToSend test counts only this upload; nextLine
        // 0 makes the first step scan from row 1.
        linesToSend = 0;
        linesSent = 0;
        nextLine = 0;

        for (BindData elem : smBindList) {
            if (!elem.isEmpty()) {
                linesToSend++;
            }
        }

        // The count of non-empty rows goes in the "line" element that PT_BIND2_DELETE defines.
        valuesPriv.put("line", new UnsignedInteger(linesToSend));

        Sequence parameters = new Sequence(PT_BIND2_DELETE, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, BindingPTServices.PT_SERVICE_BIND2_DELETE.value, parameters);

        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);

        // The timer is armed after the send, and each later sendBinding resets it.
        BindTimer.init(5000);
        BindTimer.start();

        Platform.runLater(() -> {
            Main.getController().setLabelIcon("");
        });
    }

    /**
     * Returns the stored line number of the first non-empty row, or -1 when every row is empty;
     * callers only send when the result is above 0.
     */
    public static int getFirstLineNumber() {
        int value = -1;
        for (BindData elem : smBindList) {
            if (!elem.isEmpty()) {
                value = elem.getLineNumber().get();
                break;
            }
        }
        return value;
    }

    public static void sendBinding() {

        Map<String, Encodable> valuesPriv = new HashMap<>();

        BindData bd = smBindList.get(Binding.nextLine - 1);

        valuesPriv.put("srcID", bd.getSrcID());
        valuesPriv.put("srcObj", bd.getSrcObj());
        valuesPriv.put("destObj", bd.getDestObj());
        valuesPriv.put("line", new UnsignedInteger(Binding.nextLine));
        valuesPriv.put("bindType", new UnsignedInteger(bd.getBindType()));
        valuesPriv.put("time", new UnsignedInteger(bd.getTime().get()));
        valuesPriv.put("priority", bd.getPriority());
        // Uses the current nextLine without changing it; the confirmation handler advances it once
        // the device echoes this line.
        valuesPriv.put("nextLine", new UnsignedInteger(getNextLineNumber(nextLine)));

        Sequence parameters = new Sequence(PT_BIND2_REQ, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(blc.configurator.Binding.vendor, Binding.BindingPTServices.PT_SERVICE_BIND2_REQ.value, parameters);

        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);
        // Counted after the send; recivedConfirm compares it with linesToSend to detect the final
        // line.
        linesSent++;
        BindTimer.reset();
    }

    public static void setBindNumber(int bindNumber) {
        blc.configurator.Binding.bindNumber = bindNumber;
    }

    /**
     * Handles the device's answer codes during an upload. Code 0 confirms a line, code 1 confirms
     * the delete, and code 2 or any other code ends in UPLOADING_FAIL. Codes 0 and 1 are ignored
     * unless status is UPLOADING and the echoed line is the expected one.
     */
    public static void recivedConfirm(UnsignedInteger line, UnsignedInteger answer) {

        System.out.println("Bind2 recived: line = " + line.intValue() + " answer = " + answer.intValue());
        System.out.println("nextLine = " + nextLine);
        System.out.println("linesSent = " + linesSent);
        System.out.println("linesToSend = " + linesToSend);

        switch (answer.intValue()) {
            case 0:
                // An answer for any line other than the one just sent is dropped, so repeated or
                // late answers cannot advance the upload twice.
                if ((line.intValue() == Binding.nextLine) && (status == BindingStatus.UPLOADING)) { // line == expected
                    // Example: with two filled rows, linesSent becomes 2 after the second
                    // sendBinding, so the answer to that line ends the upload here.
                    if (linesSent == linesToSend) {  // no mote lines - end of sending
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                            Main.getController().setLabelIcon("synchro");
                        });
                        return;
                    }
                    // Advances to the next filled row after the confirmed one; 0 means none is
                    // left, and the branch below finishes the upload.
                    nextLine = getNextLineNumber(nextLine);
                    System.out.println("NEW nextLine = " + nextLine);
                    if (nextLine > 0) {
                        BindTimer.reset();
                        sendBinding();
                    } else {
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                            Main.getController().setLabelIcon("synchro");
                        });
                    }

                }
                break;
            case 1:
                if ((line.intValue() == 0) && (status == BindingStatus.UPLOADING)) { // line == expected
                    if (linesSent == linesToSend) {  // no mote lines - end of sending
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                            Main.getController().setLabelIcon("synchro");
                        });
                        return;
                    }
                    // After the delete, sending starts from the first filled row, found by its
                    // stored line number.
                    nextLine = getFirstLineNumber();
                    System.out.println("nextLine (DEL) = " + nextLine);
                    if (nextLine > 0) {
                        BindTimer.reset();
                        sendBinding();
                    } else {
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                            Main.getController().setLabelIcon("synchro");
                        });
                    }
                }
                break;
            // Fault and unknown codes both stop the timer, mark the upload failed and re-enable
            // the send button.
            case 2:
                BindTimer.stop();
                status = BindingStatus.UPLOADING_FAIL;
                Platform.runLater(() -> {
                    Main.getController().schowAlert("Uploading failure", "Cannot upload bindings to device" + blcToProgram.getId().toString());
                    Main.getController().getBindSend_button().setDisable(false);
                });
                break;
            default:
                BindTimer.stop();
                status = BindingStatus.UPLOADING_FAIL;
                Platform.runLater(() -> {
                    Main.getController().schowAlert("Uploading failure", "Cannot upload bindings to device" + blcToProgram.getId().toString());
                    Main.getController().getBindSend_button().setDisable(false);
                });
                break;
        }

    }

    /**
     * Handles a delete answer. Codes 0 and 1 behave alike, and the line argument is not checked.
     * After sendDeleteAll, nextLine is 0, so getNextLineNumber(0) returns the first filled row.
     * Unlike recivedConfirm, it leaves the label icon unchanged on completion.
     */
    public static void recivedDelConfirm(UnsignedInteger line, UnsignedInteger answer) {

        System.out.println("Otrzymałem potweirdzenie");

        switch (answer.intValue()) {
            case 0:
            case 1:
                if (status == BindingStatus.UPLOADING) {
                    if (linesSent == linesToSend) {  // no mote lines - end of sending
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                        });
                        return;
                    }
                    nextLine = getNextLineNumber(nextLine);
                    if (nextLine > 0) {
                        BindTimer.reset();
                        sendBinding();
                    } else {
                        BindTimer.stop();
                        status = BindingStatus.IDLE;
                        Platform.runLater(() -> {
                            Main.getController().getBindSend_button().setDisable(false);
                        });
                    }
                }
                break;
            // Failure here only shows the alert; the send button is not re-enabled in this path.
            case 2:
                BindTimer.stop();
                status = BindingStatus.UPLOADING_FAIL;
                Platform.runLater(() -> {
                    Main.getController().schowAlert("Uploading failure", "Cannot upload bindings to device" + blcToProgram.getId().toString());
                });
                break;
            default:
                BindTimer.stop();
                status = BindingStatus.UPLOADING_FAIL;
                Platform.runLater(() -> {
                    Main.getController().schowAlert("Uploading failure", "Cannot upload bindings to device" + blcToProgram.getId().toString());
                });
                break;
        }

    }

    public static void resetTimer() {
        BindTimer.reset();
    }

    /**
     * Restores both buttons and the send label. The alert depends on status at the moment the FX
     * thread runs the block, and status itself is left as it was.
     */
    public static void timeout() {
        Platform.runLater(() -> {
            Main.getController().setBindRefresh_button(false);
            Main.getController().getBindSend_button().setDisable(false);
            Main.getController().getBindSend_button().setText("Send to device");

            if (status == BindingStatus.DOWNLOADING) {
                Main.getController().schowAlert("Downloading failure", "Timeout");
            }

            if (status == BindingStatus.UPLOADING) {
                Main.getController().schowAlert("Uploading failure", "Timeout");
            }

        });
        System.out.println("TIMEOUT");
    }

    public static void setStatus(BindingStatus status) {
        blc.configurator.Binding.status = status;
    }

    public static int getLinesToSend() {
        return linesToSend;
    }

    public static void setLinesToSend(int linesToSend) {
        blc.configurator.Binding.linesToSend = linesToSend;
    }

    public static int getLinesSent() {
        return linesSent;
    }

    public static int getMaxLines() {
        return maxLines;
    }

    public static ObservableList<BindData> getSmBindList() {
        return smBindList;
    }

    /**
     * Rebuilds exactly maxLines empty rows numbered 1 to maxLines; downloads replace rows by
     * index, so this must run before any download.
     */
    public static void clearSmBindList() {
        smBindList.clear();
        for (int i = 0; i < Binding.maxLines; i++) {
            smBindList.add(new BindData(i + 1));
        }
    }

    /**
     * Reads programState and statusFlags of program object 101 in one request, then shows the
     * state text and fault icon. The casts assume the device returns those types. A state outside
     * 0 to 5 leaves the previous text in place.
     */
    public static void readProgramStatus() throws BACnetException, PropertyValueException {

        PropertyReferences properties = new PropertyReferences();
        ObjectIdentifier pg101 = new ObjectIdentifier(ObjectType.program, 101);

        properties.add(pg101, PropertyIdentifier.programState);
        properties.add(pg101, PropertyIdentifier.statusFlags);
        PropertyValues pvs = RequestUtils.readProperties(Main.getController().getAppDevice().getLocalDevice(), blcToProgram.getRemoteDevice(), properties, null);
        UnsignedInteger stateNumber = (UnsignedInteger) pvs.get(pg101, PropertyIdentifier.programState);
        StatusFlags statusFlags = (StatusFlags) pvs.get(pg101, PropertyIdentifier.statusFlags);

        bacnetProgramFault = statusFlags.isFault();

        switch (stateNumber.intValue()) {
            case 0:
                bacnetProgramStatus = "Idle";
                break;
            case 1:
                bacnetProgramStatus = "Loading";
                break;
            case 2:
                bacnetProgramStatus = "Running";
                break;
            case 3:
                bacnetProgramStatus = "Waiting";
                break;
            case 4:
                bacnetProgramStatus = "Halted";
                break;
            case 5:
                bacnetProgramStatus = "Unloading";
                break;
        }

        Platform.runLater(() -> {
            // The current state is listed first, followed by the commands the user can pick.
            Main.getController().getBind_cb().setItems(FXCollections.observableArrayList(bacnetProgramStatus, "Run", "Halt", "Restart", "Unload"));
            Main.getController().getBind_cb().setValue(bacnetProgramStatus);

            Main.getController().getBindIcon_error().setVisible(bacnetProgramFault);

        });
    }

    /**
     * Polls the program state every 5000 ms on one worker thread while polling is enabled. stop
     * only turns polling off and the thread keeps looping, so a later start resumes it without
     * creating another thread.
     */
    public static class ProgramStateThread implements Runnable {

        private Thread t;
        private final String threadName;
        /**
         * Written by start and stop on the caller's thread and read by the worker; volatile makes
         * the change visible between them.
         */
        private volatile boolean condition;

        @SuppressWarnings("PMD.SystemPrintln")
        public ProgramStateThread(String threadName) {
            this.threadName = threadName;
            System.out.println("Creating " + threadName);
        }

        @Override
        @SuppressWarnings("PMD.SystemPrintln")
        public void run() {
            System.out.println("Running " + threadName);

            // t is assigned before t.start(), so it is never null inside this loop.
            while (!t.isInterrupted()) {
                try {
                    if (condition) {
                        Binding.readProgramStatus();
                    }
                    Thread.sleep(5000);
                } catch (BACnetException ex) {
                    Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
                } catch (PropertyValueException ex) {
                    Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InterruptedException ex) {
                }
            }
            System.out.println("Thread " + threadName + " exiting.");
        }

        @SuppressWarnings("PMD.SystemPrintln")
        public void start() {
            System.out.println("Starting " + threadName);
            // A repeated start reuses the existing thread and only re-enables polling.
            if (t == null) {
                t = new Thread(this, threadName);
                t.start();
            }
            condition = true;
        }

        /**
         * Acts only after a thread was started. It also clears the fault flag and hides the error
         * icon, so a stale fault is not left on screen.
         */
        public void stop() {

            if (null != t) {
                condition = false;

                blc.configurator.Binding.bacnetProgramFault = false;
                Platform.runLater(() -> {
                    Main.getController().getBindIcon_error().setVisible(false);
                });
            }
        }

    }

    public static ProgramStateThread getPgState() {
        return pgState;
    }

    /**
     * Replaces the contents with the same rows, so the list reports a change to its listeners and
     * bound views read every row again.
     */
    public static void reloadBindList(){
        ObservableList<BindData> reloadedList = FXCollections.observableArrayList(smBindList);
        smBindList.setAll(reloadedList);
    }

    /**
     * Counts filled rows the same way sendDeleteAll does when it sets linesToSend.
     */
    public static int getNumberOfLines(){
        
        int n = 0;
        
        for(BindData smBind : smBindList){
            if(!smBind.isEmpty()){
                n++;
            }
        }
        
        return n;
    }
    
    /**
     * Compares with equals against each row's destination; rows without a destination are skipped,
     * and a null argument gives false.
     */
    public static boolean isDestObjectUsed(ObjectIdentifier obj){
        if(obj != null){
            for(BindData d : smBindList){
                if(d.getDestObj() == null) continue;
                if(d.getDestObj().equals(obj)) return true;
            }
        }
        return false;
    }
    
}
