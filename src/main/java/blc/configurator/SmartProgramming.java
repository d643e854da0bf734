/*
 * Moves a device's Smart Switching program table over BACnet unconfirmed private transfers and
 * keeps the JavaFX controller's table, object choice lists and progress labels in step. A download
 * is a chain: each request names a line, each reply carries the number of the next line to ask
 * for, and a zero next number ends it. An upload sends an init message, after which status replies
 * drive sending lines one by one, each carrying the number of the following non-empty line. All
 * state is static and shared, so only one transfer is tracked at a time, and UI changes go through
 * Platform.runLater. A background poller can read the device's program object every five seconds.
 */
package blc.configurator;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.StatusFlags;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.Boolean;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyReferences;
import com.serotonin.bacnet4j.util.PropertyValues;
import com.serotonin.bacnet4j.util.RequestUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Static-only holder; setBlcToProgram must be called before any send or read, since every request
 * goes to blcToProgram's remote device and every label uses its id.
 */
public class SmartProgramming {

    /**
     * Outgoing download and upload requests set DOWNLOADING or UPLOADING, and completion, a fault
     * reply or timeout sets the status back to IDLE.
     */
    public enum ProgrammingStatus {
        IDLE,
        DOWNLOADING,
        DOWNLOADING_FAIL,
        UPLOADING,
        UPLOADING_FAIL
    };

    /**
     * Null until the first request or timeout has set it.
     */
    public static ProgrammingStatus getStatus() {
        return status;
    }

    /**
     * Smart Program - private Consts
     *
     */
    private static Device blcToProgram;

    /**
     * Private transfer service numbers under the vendor id in vendor: 0x15 opens an upload, 0x16
     * carries one upload line and 0x14 asks for one line during a download.
     */
    private static final int serviceNumber_UploadInit = 0x15;
    private static final int serviceNumber_Upload = 0x16;
    private static final int serviceNumber_Down = 0x14;

    private static final long timeout = 3;

    private static final int vendor = 849;
    /**
     * Size of the program table: clearSmPGList builds exactly this many entries, and download
     * progress is measured against it.
     */
    private static final int maxProgramms = 128;

    /**
     * objectList is stored by reference, while the two filtered lists are single instances that
     * are cleared and refilled, so combo boxes already holding them see each refill.
     */
    private static ObservableList<ObjectIdentifier> objectList;
    private static ObservableList<ObjectIdentifier> objectTrigList = FXCollections.observableArrayList();
    private static ObservableList<ObjectIdentifier> objectActList = FXCollections.observableArrayList();

    /**
     * Smart Program - status
     *
     */
    private static ProgrammingStatus status;
    private static int smpgLeft;

    private static ObjectIdentifier actObj;

    /**
     * Program lines shown in the UI; after clearSmPGList the entry at index i has line number i +
     * 1, and the download handler writes line n to index n - 1.
     */
    private static ObservableList<SmartProgram> smPGList = FXCollections.observableArrayList();

    private static boolean adding = false;

    /**
     * Smart Program - private Data
     *
     */
    private static int lineToDownload = 0;
    /**
     * lineToUpload is the table index of the entry sent last, which repeatUpload resends;
     * lineToDownload above is the line number asked for last, which repeatDownloadReq asks for
     * again.
     */
    private static int lineToUpload = 0;

    /**
     * Built when the class loads, but its polling thread exists only after start is called.
     */
    private static ProgramStateThread pgState = new ProgramStateThread("SMPG state thread");
    private static String bacnetProgramStatus;
    private static boolean bacnetProgramFault = false;

    /**
     * Upload progress: lines sent so far and the non-empty total taken at init; the sending
     * percent is their ratio.
     */
    private static int lineToUploadNumber = 0;
    private static int lineToUploadSum = 0;

    /**
     * Smart Program - ASN 1
     *
     */
    private static final SequenceDefinition SMPG_UPLOAD_INIT = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("number", UnsignedInteger.class, false, false)
    );

    /**
     * Layout of one upload line; Sequence encodes elements in this order, so reordering changes
     * what is sent. lineNumber and nextLineNumber link the sent lines into a chain.
     */
    private static final SequenceDefinition SMPG_UPLOAD = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("trig", Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("trigObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("trigState", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("trigTime", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("cond", Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("condObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("condState", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("actObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("actComm", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("priority", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("lineNumber", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("nextLineNumber", UnsignedInteger.class, false, false)
    );

    /**
     * Carries only the line number n to fetch; n of 0 also makes sendDownloadReq run the firmware
     * version check first.
     */
    private static final SequenceDefinition SMPG_DOWNLOAD_REQ = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("n", UnsignedInteger.class, false, false)
    );

    private static final SequenceDefinition SMPG_UPLOAD_ANS = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("number", UnsignedInteger.class, false, false)
    );

    /**
     * Reply layout for one downloaded line: the line number and a smpgLeft count come before the
     * same trigger, condition and action fields as an upload line, and there is no next-line field
     * here.
     */
    private static final SequenceDefinition SMPG_DOWNLOAD_ANS = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("line", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("smpgLeft", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("trig", Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("trigObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("trigState", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("trigTime", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("cond", Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("condObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("condState", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("actObj", ObjectIdentifier.class, false, false),
            new SequenceDefinition.ElementSpecification("actComm", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("priority", UnsignedInteger.class, false, false)
    );

    /**
     * A single status code, read by recivedStatus as 0 to 3.
     */
    private static final SequenceDefinition SMPG_STATUS_ANS = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("number", UnsignedInteger.class, false, false)
    );

    /**
     * Asks the device for one line. When nextNum is 0 the firmware version is read first: -2 or -1
     * shows the matching update alert and re-enables the download button, and any negative value
     * returns without sending. Later requests in the chain skip this check.
     */
    public static void sendDownloadReq(int nextNum) throws BACnetException, PropertyValueException {
        int verCheck = 0;
        if (nextNum == 0) {
            verCheck = blcToProgram.readVersionNumbers();
            if (verCheck < 0) {
                switch (verCheck) {
                    case -2:
                        Platform.runLater(() -> {
                            Main.getController().schowAlert("Update required", "Firmware update for device " + blcToProgram.getId() + " (" + blcToProgram.getModelName() + ") is required.\n\nWarning: Update will restore factory settings.");
                            Main.getController().getSmpgDownload_button().setDisable(false);
                        });
                        break;
                    case -1:
                        Platform.runLater(() -> {
                            Main.getController().schowAlert("Update required", "Firmware update for device " + blcToProgram.getId() + " (" + blcToProgram.getModelName() + ") is required.\n\nWarning: Before update save the configuration to file.");
                            Main.getController().getSmpgDownload_button().setDisable(false);
                        });
                        break;
                }
                return;
            }
        }

        Map<String, Encodable> valuesPriv = new HashMap<>();
        valuesPriv.put("n", new UnsignedInteger(nextNum));

        Sequence parameters = new Sequence(SMPG_DOWNLOAD_REQ, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, serviceNumber_Down, parameters);
        // Status is set before the send so a fast reply sees DOWNLOADING.
        status = ProgrammingStatus.DOWNLOADING;
        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);

        // The first send calls init(5000) and start on SmarPGTimer; each later send only resets
        // it.
        if (!SmarPGTimer.isInit()) {
            SmarPGTimer.init(5000);
            SmarPGTimer.start();
        } else {
            SmarPGTimer.reset();
        }
        // Integer division against maxProgramms: nextNum 32 gives 32 * 100 / 128 = 25 percent, and
        // nextNum 1 gives 0.
        Platform.runLater(() -> {
            Main.getController().setLabelIcon("");
            Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching (getting " + nextNum * 100 / maxProgramms + "%)");
        });
        Main.getController().putLog("Smart Switching - get from device " + blcToProgram.getId());
    }

    /**
     * Counts entries whose isEmpty is false; sendUploadInit uses it as the upload total.
     */
    public static int getNumberOfLines() {
        int n = 0;
        for (SmartProgram program : smPGList) {
            if (!program.isEmpty()) {
                n++;
            }
        }
        return n;
    }

    public static int getNextLineNumber(int line) {
        int n = 0;
        if (line == smPGList.size() - 1) {
            return 0;
        }
        for (int i = line + 1; i < smPGList.size(); i++) {
            if (!smPGList.get(i).isEmpty()) {
                return smPGList.get(i).getLineInt().get();
            }
        }
        return n;
    }

    /**
     * Opens an upload: version check, counter reset, then an init message with number 1 on service
     * 0x15. If reading the version throws, the error is logged, verCheck stays 0 and the upload
     * goes ahead.
     */
    public static void sendUploadInit() {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        int verCheck = 0;
        try {
            verCheck = blcToProgram.readVersionNumbers();
        } catch (BACnetException | PropertyValueException ex) {
            Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (verCheck < 0) {
            switch (verCheck) {
                case -2:
                    Platform.runLater(() -> {
                        Main.getController().schowAlert("Update required", "Firmware update for device " + blcToProgram.getId() + " (" + blcToProgram.getModelName() + ") is required.\n\nWarning: Update will restore factory settings.");
                        Main.getController().getSmpgUpload_button().setDisable(false);
                    });
                    break;
                case -1:
                    Platform.runLater(() -> {
                        Main.getController().schowAlert("Update required", "Firmware update for device " + blcToProgram.getId() + " (" + blcToProgram.getModelName() + ") is required.\n\nWarning: Before update save the configuration to file.");
                        Main.getController().getSmpgUpload_button().setDisable(false);
                    });
                    break;
            }
            return;
        }
        // Counters are reset before the send so the progress of the status-driven sendUpload calls
        // starts from zero.
        lineToUploadNumber = 0;
        lineToUpload = 0;
        lineToUploadSum = getNumberOfLines();

        valuesPriv.put("number", new UnsignedInteger(1));

        Sequence parameters = new Sequence(SMPG_UPLOAD_INIT, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, serviceNumber_UploadInit, parameters);
        status = ProgrammingStatus.UPLOADING;
        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);
        Main.getController().putLog("Smart Switching - clear device " + blcToProgram.getId());
        // Only resets SmarPGTimer; unlike sendDownloadReq this method never calls init or start on
        // it.
        SmarPGTimer.reset();
    }

    /**
     * Sends the entry at index lineNumber and records that index in lineToUpload for repeatUpload;
     * ln is the 1-based number used in the log.
     */
    public static void sendUpload(int lineNumber) {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        int nextLineNumber = 0;
        int ln = lineNumber + 1;
        lineToUpload = lineNumber;

        for (int i = lineToUpload; i < smPGList.size(); i++) {
            if (smPGList.get(i).isEmpty()) {
                continue;
            }
            if (i == smPGList.size() - 1) {
                nextLineNumber = 0;
            } else {
                nextLineNumber = smPGList.get(i + 1).getLineInt().get();
            }
            break;
        }
        // Counted here only, so a resend through repeatUpload does not move the progress.
        lineToUploadNumber++;

        valuesPriv.put("trig", new Boolean(smPGList.get(lineToUpload).isTrig()));
        valuesPriv.put("trigObj", smPGList.get(lineToUpload).getTrigObj());
        valuesPriv.put("trigState", smPGList.get(lineToUpload).getTrigState());
        valuesPriv.put("trigTime", smPGList.get(lineToUpload).getTrigTime());
        valuesPriv.put("cond", new Boolean(smPGList.get(lineToUpload).isCond()));
        valuesPriv.put("condObj", smPGList.get(lineToUpload).getCondObj());
        valuesPriv.put("condState", smPGList.get(lineToUpload).getCondState());
        valuesPriv.put("actObj", smPGList.get(lineToUpload).getActObj());
        valuesPriv.put("actComm", smPGList.get(lineToUpload).getActCommand());
        valuesPriv.put("priority", smPGList.get(lineToUpload).getPriority());
        valuesPriv.put("lineNumber", smPGList.get(lineToUpload).getLineNumber());
        // 0 when no non-empty entry follows this index.
        valuesPriv.put("nextLineNumber", new UnsignedInteger(getNextLineNumber(lineToUpload)));

        Sequence parameters = new Sequence(SMPG_UPLOAD, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, serviceNumber_Upload, parameters);

        Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);

        SmarPGTimer.reset();
        Platform.runLater(() -> {
            Main.getController().setLabelIcon("");
            // Example: the third of 12 non-empty lines shows 3 * 100 / 12 = 25 percent.
            Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching (sending " + lineToUploadNumber * 100 / lineToUploadSum + "%)");
        });
        Main.getController().putLog("Smart Switching - line " + ln + " was sent to device " + blcToProgram.getId());
    }

    /**
     * Resends the entry at lineToUpload with the same encoding as sendUpload, but leaves
     * lineToUploadNumber and the progress label unchanged. When lineToUpload is 0 it calls
     * sendUploadInit instead, so a resend of index 0 restarts the whole upload with a new init
     * message.
     */
    public static void repeatUpload() {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        int nextLineNumber = 0;
        if (lineToUpload != 0) {
            for (int i = lineToUpload; i < smPGList.size(); i++) {
                if (smPGList.get(i).isEmpty()) {
                    continue;
                }
                if (i == smPGList.size() - 1) {
                    nextLineNumber = 0;
                } else {
                    nextLineNumber = smPGList.get(i + 1).getLineInt().get();
                }
                break;
            }

            valuesPriv.put("trig", new Boolean(smPGList.get(lineToUpload).isTrig()));
            valuesPriv.put("trigObj", smPGList.get(lineToUpload).getTrigObj());
            valuesPriv.put("trigState", smPGList.get(lineToUpload).getTrigState());
            valuesPriv.put("trigTime", smPGList.get(lineToUpload).getTrigTime());
            valuesPriv.put("cond", new Boolean(smPGList.get(lineToUpload).isCond()));
            valuesPriv.put("condObj", smPGList.get(lineToUpload).getCondObj());
            valuesPriv.put("condState", smPGList.get(lineToUpload).getCondState());
            valuesPriv.put("actObj", smPGList.get(lineToUpload).getActObj());
            valuesPriv.put("actComm", smPGList.get(lineToUpload).getActCommand());
            valuesPriv.put("priority", smPGList.get(lineToUpload).getPriority());
            valuesPriv.put("lineNumber", smPGList.get(lineToUpload).getLineNumber());
            valuesPriv.put("nextLineNumber", new UnsignedInteger(getNextLineNumber(lineToUpload)));

            Sequence parameters = new Sequence(SMPG_UPLOAD, valuesPriv);
            UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, serviceNumber_Upload, parameters);
            Main.getController().getAppDevice().getLocalDevice().send(blcToProgram.getRemoteDevice().getAddress(), priv);

            SmarPGTimer.reset();
        } else {
            sendUploadInit();
        }
    }

    /**
     * Handles one downloaded line: it stores it as a non-empty SmartProgram at index line - 1 and
     * skips numbers outside 1 to the table size. Then it follows next: a positive value requests
     * that line, and zero stops the timer, sets IDLE and restores the button, label and icon.
     */
    public static void recivedDonwloadAnswer(UnsignedInteger line, UnsignedInteger next, boolean trig, ObjectIdentifier trigObj, UnsignedInteger trigState, UnsignedInteger trigTime, boolean cond, ObjectIdentifier condObj, UnsignedInteger condState, ObjectIdentifier actObj, UnsignedInteger actCommand, UnsignedInteger priority) {
        int index = line.intValue() - 1;
        // The list backs UI controls, so it is changed on the FX thread and the range check runs
        // there too.
        Platform.runLater(() -> {
            if (index >= 0 && index < smPGList.size()) {
                smPGList.set(index, new SmartProgram(line, false, trig, trigObj, trigState, trigTime, cond, condObj, condState, actObj, actCommand, priority));
            }
        });

        // Stored before the request so repeatDownloadReq asks for the same line if the reply is
        // lost.
        lineToDownload = next.intValue();

        if (lineToDownload > 0) {
            try {
                sendDownloadReq(lineToDownload);
            } catch (PropertyValueException | BACnetException ex) {
                Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            SmarPGTimer.stop();
            status = ProgrammingStatus.IDLE;
            lineToDownload = 0;
            Platform.runLater(() -> {
                Main.getController().getSmpgDownload_button().setDisable(false);
                Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching");
                Main.getController().setLabelIcon("synchro");
            });
        }
        // Runs after both branches, whether the chain continues or ends.
        SmarPGTimer.resetRep();

    }

    /**
     * Asks again for lineToDownload and resets the timer; when lineToDownload is 0 the version
     * check in sendDownloadReq runs again.
     */
    public static void repeatDownloadReq() {
        try {
            sendDownloadReq(lineToDownload);
        } catch (BACnetException | PropertyValueException ex) {
            Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
        }
        SmarPGTimer.reset();
    }

    /**
     * Code 0 ends with the download button enabled, 1 starts sending from the first non-empty
     * index, 2 shows a fault alert and 3 finishes the upload and refreshes the list. Any other
     * code is ignored.
     */
    public static void recivedStatus(UnsignedInteger ans) {
        int lineNumber = -1;
        switch (ans.intValue()) {
            case 0:
                SmarPGTimer.stop();
                status = ProgrammingStatus.IDLE;
                Platform.runLater(() -> {
                    Main.getController().getSmpgDownload_button().setDisable(false);
                    Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching");
                    Main.getController().setLabelIcon("synchro");
                });
                break;
            case 1:
                // Example: entries 0 and 1 empty and entry 2 filled gives lineNumber 2 and
                // sendUpload(2); an all-empty table ends the upload at once.
                for (int i = 0; i < smPGList.size(); i++) {
                    if (!smPGList.get(i).isEmpty()) {
                        lineNumber = i;
                        break;
                    }
                }
                if (lineNumber == -1) {
                    SmarPGTimer.stop();
                    status = ProgrammingStatus.IDLE;
                    Platform.runLater(() -> {
                        Main.getController().getSmpgUpload_button().setDisable(false);
                        Main.getController().setLabelIcon("synchro");
                        Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching");
                        reloadSmPGList();
                    });
                    break;
                }
                SmarPGTimer.reset();
                sendUpload(lineNumber);
                break;
            case 2:
                SmarPGTimer.stop();
                status = ProgrammingStatus.IDLE;
                Platform.runLater(() -> {
                    Main.getController().schowAlert("Smart Switching failure", "FAULT");
                    Main.getController().getSmpgUpload_button().setDisable(false);
                    Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching");
                    Main.getController().putLog("Smart Switching - failure sending to device " + blcToProgram.getId());
                });
                break;
            case 3:
                SmarPGTimer.stop();
                status = ProgrammingStatus.IDLE;

                Platform.runLater(() -> {
                    reloadSmPGList();
                    Main.getController().getSmpgUpload_button().setDisable(false);
                    Main.getController().setBindDevice_Label("Device " + blcToProgram.getId() + " > Smart Switching");
                    Main.getController().setLabelIcon("synchro");
                    Main.getController().putLog("Smart Switching - last line was sent to device " + blcToProgram.getId());
                });
                break;
        }

    }

    /**
     * Resets status and re-enables both buttons, whichever transfer was running; SmarPGTimer is
     * not touched here.
     */
    public static void timeout() {
        status = ProgrammingStatus.IDLE;
        Platform.runLater(() -> {
            Main.getController().getSmpgDownload_button().setDisable(false);
            Main.getController().getSmpgUpload_button().setDisable(false);
            Main.getController().schowAlert("Uploading failure", "Timeout");
        });
        System.out.println("TIMEOUT");
    }

    public static Device getBlcToProgram() {
        return blcToProgram;
    }

    public static SequenceDefinition getSMPG_DOWNLOAD_ANS() {
        return SMPG_DOWNLOAD_ANS;
    }

    public static SequenceDefinition getSMPG_STATUS_ANS() {
        return SMPG_STATUS_ANS;
    }

    public static SequenceDefinition getSMPG_UPLOAD_ANS() {
        return SMPG_UPLOAD_ANS;
    }

    public static ObservableList<ObjectIdentifier> getObjectList() {
        return objectList;
    }

    public static ObservableList<SmartProgram> getSmPGList() {
        return smPGList;
    }

    /**
     * Copying and then calling setAll fires a full replace change on the list, so bound views
     * redraw entries whose contents changed while the list itself did not.
     */
    public static void reloadSmPGList() {
        ObservableList<SmartProgram> reloadedList = FXCollections.observableArrayList(smPGList);
        smPGList.setAll(reloadedList);
    }

    /**
     * Rebuilds maxProgramms empty entries numbered 1 to 128, passing true as the second argument
     * where download replies pass false, so index i holds line i + 1.
     */
    public static void clearSmPGList() {
        smPGList.clear();

        for (int i = 0; i < SmartProgramming.maxProgramms; i++) {
            smPGList.add(new SmartProgram(new UnsignedInteger(i + 1), true, false, null, null, null, false, null, null, null, null, null));
        }
    }

    public static void setBlcToProgram(Device blcToProgram) {
        SmartProgramming.blcToProgram = blcToProgram;
    }

    public static void setActObj(ObjectIdentifier actObj) {
        SmartProgramming.actObj = actObj;
    }

    public static boolean isAdding() {
        return adding;
    }

    public static void setAdding(boolean adding) {
        SmartProgramming.adding = adding;
    }

    /**
     * Splits objects into two lists. The trigger list takes binary inputs, outputs and values; the
     * action list takes binary outputs and binary values except instance 101. Example: binaryInput
     * 3 and binaryValue 101 go to the trigger list only, and binaryOutput 1 goes to both. Null
     * entries are skipped, and objectList itself must not be null.
     */
    public static void setObjectList(ObservableList<ObjectIdentifier> objectList) {
        SmartProgramming.objectList = objectList;
        if (objectTrigList.size() > 0) {
            objectTrigList.clear();
        }
        if (objectActList.size() > 0) {
            objectActList.clear();
        }
        for (ObjectIdentifier obj : objectList) {
            if (obj == null) {
                continue;
            }
            if (obj.getObjectType().equals(ObjectType.binaryInput) || obj.getObjectType().equals(ObjectType.binaryOutput) || obj.getObjectType().equals(ObjectType.binaryValue)) {
                objectTrigList.add(obj);
                if (obj.getObjectType().equals(ObjectType.binaryOutput) || (obj.getObjectType().equals(ObjectType.binaryValue) && obj.getInstanceNumber() != 101)) {
                    objectActList.add(obj);
                }
            }
        }
        // The action list feeds the action and bind destination boxes, and the trigger list feeds
        // both the trigger and condition boxes.
        Platform.runLater(() -> {
            Main.getController().getSmpgActObj_cb().setItems(objectActList);
            Main.getController().getBindDest_cb().setItems(objectActList);
            Main.getController().getSmpgCondObj_cb().setItems(objectTrigList);
            Main.getController().getSmpgTrigObj_cb().setItems(objectTrigList);
        });

    }

    public static ObservableList<ObjectIdentifier> getObjectTrigList() {
        return objectTrigList;
    }

    public static ObservableList<ObjectIdentifier> getObjectActList() {
        return objectActList;
    }

    public static int getMaxProgramms() {
        return maxProgramms;
    }

    /**
     * Reads programState and statusFlags of program object 102 in one readProperties call, turns
     * state 0 to 5 into text and updates the combo box and fault icon. A state outside 0 to 5
     * keeps the previous text. Failures are thrown to the caller, and the poller logs them.
     */
    public static void readProgramStatus() throws BACnetException, PropertyValueException {
        PropertyReferences properties = new PropertyReferences();
        ObjectIdentifier pg102 = new ObjectIdentifier(ObjectType.program, 102);

        properties.add(pg102, PropertyIdentifier.programState);
        properties.add(pg102, PropertyIdentifier.statusFlags);

        PropertyValues pvs = RequestUtils.readProperties(Main.getController().getAppDevice().getLocalDevice(),
                blcToProgram.getRemoteDevice(), properties, null);

        UnsignedInteger stateNumber = (UnsignedInteger) pvs.get(pg102, PropertyIdentifier.programState);

        StatusFlags statusFlags = (StatusFlags) pvs.get(pg102, PropertyIdentifier.statusFlags);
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
            // The first item is the current state text, followed by the fixed command choices.
            Main.getController().getSmpg_cb().setItems(FXCollections.observableArrayList(bacnetProgramStatus, "Run", "Halt", "Restart", "Unload"));
            Main.getController().getSmpg_cb().setValue(bacnetProgramStatus);
            Main.getController().getSmpgIcon_error().setVisible(bacnetProgramFault);
        });
    }

    /**
     * Calls readProgramStatus about every 5000 ms while condition is true. start creates the
     * thread only once and sets condition; stop clears condition and the fault icon but leaves the
     * thread looping, so a later start resumes polling on the same thread.
     */
    public static class ProgramStateThread implements Runnable {

        private Thread t;
        private final String threadName;
        /**
         * Volatile because start and stop write it from the caller's thread while the polling
         * thread reads it.
         */
        private volatile boolean condition;

        public ProgramStateThread(String threadName) {
            this.threadName = threadName;
            System.out.println("Creating " + threadName);
        }

        public void run() {
            System.out.println("Running " + threadName);
            while (!t.isInterrupted()) {
                try {
                    if (condition) {
                        readProgramStatus();
                    }
                    // Sleeps even when polling is off, so an idle thread only wakes every five
                    // seconds.
                    Thread.sleep(5000);
                } catch (BACnetException ex) {
                    Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
                } catch (PropertyValueException ex) {
                    Logger.getLogger(SmartProgramming.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InterruptedException e) {

                }
            }
            System.out.println("Thread " + threadName + " exiting.");
        }

        public void start() {
            System.out.println("Starting " + threadName);
            // The null check keeps one thread per instance however often start is called.
            if (t == null) {
                t = new Thread(this, threadName);
                t.start();
            }
            condition = true;
        }

        /**
         * Does nothing before the first start; afterward it also clears the stored fault flag so
         * the icon stays hidden.
         */
        public void stop() {
            if (t != null) {
                condition = false;
                bacnetProgramFault = false;
                Platform.runLater(() -> {
                    Main.getController().getSmpgIcon_error().setVisible(false);
                });
            }
        }

    }

    public static ProgramStateThread getPgState() {
        return pgState;
    }

    /**
     * Returns false when the action object is not in the action list, or when trigger or condition
     * is enabled and its object is not in the trigger list. Objects of a disabled trigger or
     * condition are not checked, and contains compares with equals.
     */
    public static boolean checkObjectReference(SmartProgram item) {
        boolean value = true;

        if (!objectActList.contains(item.getActObj())) {
            return false;
        }
        if (item.isTrig()) {
            if (!objectTrigList.contains(item.getTrigObj())) {
                return false;
            }
        }
        if (item.isCond()) {
            if (!objectTrigList.contains(item.getCondObj())) {
                return false;
            }
        }

        return value;
    }
}
