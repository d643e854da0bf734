/*
 * Uploads a firmware image to a list of chosen devices, one device at a time, using BACnet
 * unconfirmed private transfers. The image is read from a stream into memory and split into
 * 256-byte segments. A load request (service 1) announces the image, then segments go out (service
 * 2) under the segment number the caller passes. The state field goes from INIT to
 * WAITING_FOR_RESPONSE, then alternates between LOADING and WAITING_FOR_RESPONSE for each segment,
 * and returns to IDLE at the end. stopLoading, faultLoadingGoNext, failLoading and cancelLoading
 * end a device's turn and either move on, start a retry pass over faulted devices, or release the
 * UI and the shared TimeoutRepeater.
 */
package blc.configurator;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.primitive.OctetString;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FirmwareLoader {

    private File selectedFile;
    /**
     * Stream the image is read from; loadFromFile and closeFile both close it, so it must be set
     * again before each new read.
     */
    private BufferedInputStream bis;

    private int modelNumber;

    private int Hardware;
    private int Rmajor;
    private int Rminor;
    private int Rbuid;
    private int Smajor;
    private int Sminor;
    private int Sbuid;

    /**
     * Image size in bytes; setfSize also derives fSegments from it, which keeps the two
     * consistent.
     */
    private int fSize;
    private int fSegments;
    private Device blcToUprgade;
    private ObservableList<Device> choosenBLCs;
    private ObservableList<Device> compatibleBLCs = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    /**
     * Upload state shared with the code that handles replies; received and isWating read and move
     * it.
     */
    private states state;
    /**
     * Vendor identifier placed in every private-transfer request sent here.
     */
    private final int vendor = 849;
    /**
     * Set to 1 when a load request goes out and back to 0 whenever a device's turn ends or is
     * aborted.
     */
    private int nextSegment;
    /**
     * Checksums supplied by the caller and sent as 4-byte octet strings in the load request.
     */
    private long crc;
    private long crc_dec;
    private boolean clearConf;
    private byte[] firmware;

    private long startTimer;
    private long stopTimer;
    private boolean allBLCupdated;
    /**
     * Index into choosenBLCs of the device being upgraded; the value 0 also tells sendInitReq to
     * start the timeout repeater rather than just reset it.
     */
    private int currDEVindex;
    /**
     * Retry passes done so far; a pass starts only while this is below maxLoadingCounter, so
     * counting 0 through 9 allows at most 10 passes after the first run.
     */
    private int loadingCounter = 0;
    private final int maxLoadingCounter = 10;

    /**
     * Layout of the load request; element names must match the map keys used in sendInitReq
     * exactly, the spelling "Lenght" included.
     */
    private final SequenceDefinition PT_LOAD_REQ = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("Model", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("Clear", com.serotonin.bacnet4j.type.primitive.Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("Bootloader", com.serotonin.bacnet4j.type.primitive.Boolean.class, false, false),
            new SequenceDefinition.ElementSpecification("Lenght", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("NumberOfSegments", UnsignedInteger.class, false, false),
            new SequenceDefinition.ElementSpecification("CRC", OctetString.class, false, false),
            new SequenceDefinition.ElementSpecification("CRC_DEC", OctetString.class, false, false));


    static final SequenceDefinition service1 = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("value", UnsignedInteger.class, false, false)
            );


            static final SequenceDefinition service2 = new SequenceDefinition(
                    new SequenceDefinition.ElementSpecification("segment", UnsignedInteger.class, false, false),
                    new SequenceDefinition.ElementSpecification("data", OctetString.class, false, false)
            );

    /**
     * Layout of a segment message built in sendSegment: the segment number followed by its bytes.
     */
    private final SequenceDefinition PT_LOADING_FW = new SequenceDefinition(
        new SequenceDefinition.ElementSpecification("Segment", UnsignedInteger.class, false, false),
        new SequenceDefinition.ElementSpecification("Data", OctetString.class, false, false)
    );

    public FirmwareLoader() {

        state = states.IDLE;
    }

    public static enum states{

        IDLE,
        INIT,
        START,
        LOADING,
        WAITING_FOR_RESPONSE,
        CLEARING_CONFIG;
    }

    public Device getBlcToUprgade() {
        return blcToUprgade;
    }

    public void setChoosenBLCs(ObservableList<Device> list) {

        choosenBLCs = list;
    }


    public void setBis(BufferedInputStream bis) {
        this.bis = bis;
    }

    public BufferedInputStream getBis() {
        return bis;
    }

    public void closeFile() throws IOException {

        bis.close();

    }

    /**
     * Called when a reply arrives: only a pending wait turns into LOADING, and in any other state
     * nothing changes.
     */
    public void received() {

        if (isWating()) {

            state = states.LOADING;

        }
    }

    public void setHardware(int Hardware) {
        this.Hardware = Hardware;
    }

    public void setRmajor(int Rmajor) {
        this.Rmajor = Rmajor;
    }

    public void setRminor(int Rminor) {
        this.Rminor = Rminor;
    }

    public void setRbuid(int Rbuid) {
        this.Rbuid = Rbuid;
    }

    public void setSbuid(int Sbuid) {
        this.Sbuid = Sbuid;
    }

    public int getHardware() {
        return Hardware;
    }

    public int getRmajor() {
        return Rmajor;
    }

    public int getRminor() {
        return Rminor;
    }

    public int getRbuid() {
        return Rbuid;
    }

    public int getSmajor() {
        return Smajor;
    }

    public int getSminor() {
        return Sminor;
    }

    public int getSbuid() {
        return Sbuid;
    }

    public int getNextSegment() {

        return nextSegment;
    }

    public int getfSize() {
        return fSize;
    }

    public int getfSegments() {
        return fSegments;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    public long getCrc() {
        return crc;
    }

    public void setCrcDec(long crc) {
        this.crc_dec = crc;
    }

    public long getCrcDec() {
        return crc_dec;
    }

    public boolean isClearConf() {
        return clearConf;
    }

    public void setClearConf(boolean clearConf) {
        this.clearConf = clearConf;
    }

    public void setSmajor(int Smajor) {
        this.Smajor = Smajor;
    }

    public void setSminor(int Sminor) {
        this.Sminor = Sminor;
    }

    /**
     * Segment count rounds up: 1000 bytes gives ceil(3.906) = 4 segments, while 512 bytes gives
     * exactly 2.
     */
    public void setfSize(int fSize) {

        this.fSize = fSize;
        fSegments = (int) Math.ceil(fSize / 256.0);
    }

    public boolean isWating() {

        return (state == states.WAITING_FOR_RESPONSE);
    }

    public void setFile(File file) {
        this.selectedFile = file;

    }

    public void setModel(int model) {

        this.modelNumber = model;
    }

    public void setBLCtoUpgrade(Device dev) {

        this.blcToUprgade = dev;
    }

    public void setLoadingStatus() {

        state = states.LOADING;
    }


    /**
     * Fills a fresh array of size bytes with a single read and then closes the stream; size should
     * equal fSize so that the segment offsets fit inside the array.
     */
    public void loadFromFile(int size) throws IOException {

        ByteBuffer data = ByteBuffer.allocate(size);
        this.firmware = data.array();

        bis.read(firmware);
        bis.close();
    }


    /**
     * Segments are numbered from 1 and n must be between 1 and fSegments. Each segment before the
     * last is 256 bytes at offset (n - 1) * 256. For fSize 1000 with 4 segments, the last is 1000
     * + 256 - 1024 = 232 bytes at offset 768, ending exactly at byte 1000. When fSize is a
     * multiple of 256, the last segment is a full 256 bytes.
     */
    public byte[] getSegmentFromFile(int n) {
        int dataLenght;

        if (n < fSegments) {

            dataLenght = 256;
        } else {

            // last segment holds the remainder of the file
            dataLenght = fSize + 256 - 256 * fSegments;
        }

        ByteBuffer segment = ByteBuffer.allocate(dataLenght);
        segment.put(firmware, (n - 1) * 256, dataLenght);

        return segment.array();
    }

    public byte[] getFirmware() {
        return firmware;
    }


    /**
     * Starts a run at the first chosen device; the list must be set and non-empty, because get(0)
     * throws on an empty list. Since the index is 0, sendInitReq also initializes and starts the
     * timeout repeater.
     */
    public void startLoading() throws FileNotFoundException, IOException, InterruptedException, BACnetException {

        allBLCupdated = false;
        currDEVindex = 0;
        blcToUprgade = choosenBLCs.get(currDEVindex);

        sendInitReq();
    }


    public states getState() {
        return state;
    }

    /**
     * Ends the current device's turn after success: marks it RESTARING and logs the whole seconds
     * elapsed since its load request.
     */
    public void stopLoading() throws InterruptedException, BACnetException, IOException {

        System.out.println("STOP LOADING");
        nextSegment = 0;
        stopTimer = System.currentTimeMillis();
        Main.getController().getAppDevice().setDeviceStatus(blcToUprgade.getId(), Device.devStates.RESTARING, "");
        Main.getController().putLog("Updating time - " + (stopTimer - startTimer) / 1000 + " s");

        // Three outcomes: go on to the next device in the list; when the list is done but some
        // device is in FAULT and retries remain, run again over only the faulted ones; otherwise
        // finish and hand the UI back.
        if (currDEVindex < choosenBLCs.size() - 1) {

            currDEVindex++;
            blcToUprgade = choosenBLCs.get(currDEVindex);

            // The next load request is sent from a new thread after a one-second pause; the
            // timeout repeater is reset before and after the pause so the wait is not counted as a
            // missing reply.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    TimeoutRepeater.reset();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    TimeoutRepeater.reset();

                    try {
                        sendInitReq();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (BACnetException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }).start();

        } else if (isAnyWithFault() && loadingCounter < maxLoadingCounter) {

            System.out.println("Wgrywanie fimrware - próba " + loadingCounter);

            ObservableList<Device> newChoosenBLCs = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());

            // Only devices still in FAULT are kept, so devices marked RESTARING after success drop
            // out of the next pass.
            for (Device dev : choosenBLCs) {
                if (dev.getState() == Device.devStates.FAULT) {
                    newChoosenBLCs.add(dev);
                }
            }

            setChoosenBLCs(newChoosenBLCs);
            loadingCounter++;
            // startLoading sets the index back to 0, so the new pass also re-initializes the
            // timeout repeater.
            startLoading();

        } else {
            // Final stop: state returns to IDLE, automatic Who-Is is switched off, the timeout
            // repeater stops, and the load button, table and indicator are released.
            state = states.IDLE;
            Main.getController().getAppDevice().setAutoSendWhoIs(false);
            TimeoutRepeater.stop();
            TimeoutRepeater.setStarted(false);
            Main.getController().setLoadButtonDisable(false);
            Main.getController().setTableDisable(false);
            Main.getController().setLoadingIndicator(false);

        }
    }

    /**
     * True as soon as one chosen device is in FAULT; false for an empty list.
     */
    public boolean isAnyWithFault() {
        for (Device dev : choosenBLCs) {
            if (dev.getState() == Device.devStates.FAULT) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same flow as stopLoading, but for a failed device. It is marked FAULT, so a later retry pass
     * picks it up, and the pause before the next device is only 100 ms. The result tells which
     * branch ran: 1 for next device, 2 for a retry pass started, 0 for finished.
     */
    public int faultLoadingGoNext() throws InterruptedException, BACnetException, IOException {

        System.out.println("GO NEXT LOADING");
        nextSegment = 0;
        int status = 0;
        stopTimer = System.currentTimeMillis();
        Main.getController().getAppDevice().setDeviceStatus(blcToUprgade.getId(), Device.devStates.FAULT, "");

        System.out.println("Wgrywanie firmware - błąd wgrywania " + currDEVindex + " , zaczynam następnego");

        if (currDEVindex < choosenBLCs.size() - 1) {

            currDEVindex++;
            blcToUprgade = choosenBLCs.get(currDEVindex);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    TimeoutRepeater.reset();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    TimeoutRepeater.reset();

                    try {
                        sendInitReq();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (BACnetException ex) {
                        Logger.getLogger(FirmwareLoader.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }).start();
            status = 1;

        } else if (isAnyWithFault() && loadingCounter < maxLoadingCounter) {

            System.out.println("Wgrywanie fimrware - próba " + loadingCounter);

            ObservableList<Device> newChoosenBLCs = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());

            for (Device dev : choosenBLCs) {
                if (dev.getState() == Device.devStates.FAULT) {
                    newChoosenBLCs.add(dev);
                }
            }

            setChoosenBLCs(newChoosenBLCs);
            loadingCounter++;
            startLoading();
            status = 2;
        } else {
            state = states.IDLE;
            Main.getController().getAppDevice().setAutoSendWhoIs(false);
            TimeoutRepeater.stop();
            TimeoutRepeater.setStarted(false);
            Main.getController().setLoadButtonDisable(false);
            Main.getController().setTableDisable(false);
            Main.getController().setLoadingIndicator(false);


        }

        return status;
    }

    /**
     * Stops at the current device without moving on: marks it FAULT and frees the UI, but leaves
     * the timeout repeater and the device list untouched.
     */
    public void failLoading() {

        state = states.IDLE;
        nextSegment = 0;

        Main.getController().getAppDevice().setDeviceStatus(blcToUprgade.getId(), Device.devStates.FAULT, "");
        Main.getController().setLoadButtonDisable(false);
        Main.getController().setTableDisable(false);
        Main.getController().setLoadingIndicator(false);

    }

    /**
     * Aborts the whole run. The list is emptied and loadingCounter is set to 11, above
     * maxLoadingCounter, so no retry pass can start until setLoadingCounter lowers it. The current
     * device goes back to ONLINE.
     */
    public void cancelLoading() {

        state = states.IDLE;
        nextSegment = 0;
        TimeoutRepeater.stop();
        TimeoutRepeater.setStarted(false);
        loadingCounter = 11;
        setChoosenBLCs(FXCollections.synchronizedObservableList(FXCollections.observableArrayList()));
        Main.getController().getAppDevice().setDeviceStatus(blcToUprgade.getId(), Device.devStates.ONLINE, "");
        Main.getController().setLoadButtonDisable(false);
        Main.getController().setTableDisable(false);
        Main.getController().setLoadingIndicator(false);

    }


    /**
     * Service number 1 is the load request. The state becomes WAITING_FOR_RESPONSE, nextSegment 1
     * and the timer runs before the request goes out, so an answer that comes at once is taken;
     * the first segment asked for is 1.
     */
    public  void sendInitReq() throws BACnetException, InterruptedException {

        // INIT marks that the request is still being built; the state becomes WAITING_FOR_RESPONSE
        // only once the message is complete.
        state = states.INIT;
        ByteBuffer crc_buffer = ByteBuffer.allocate(4);
        ByteBuffer crc_buffer2 = ByteBuffer.allocate(4);

        Map<String, Encodable> valuesPriv = new HashMap<>();

        valuesPriv.put("Model", new UnsignedInteger(modelNumber));
        valuesPriv.put("Clear", new com.serotonin.bacnet4j.type.primitive.Boolean(clearConf));
        valuesPriv.put("Bootloader", new com.serotonin.bacnet4j.type.primitive.Boolean(false));
        valuesPriv.put("Lenght", new UnsignedInteger(fSize));
        valuesPriv.put("NumberOfSegments", new UnsignedInteger(fSegments));

        // The checksum is narrowed to its low 32 bits and written big-endian, ByteBuffer's default
        // order, so 0x1234ABCD becomes the bytes 12 34 AB CD.
        crc_buffer.putInt((int) crc);
        byte[] dataPV = crc_buffer.array();
        valuesPriv.put("CRC", new OctetString(dataPV));

        crc_buffer2.putInt((int) crc_dec);
        byte[] dataPV2 = crc_buffer2.array();
        valuesPriv.put("CRC_DEC", new OctetString(dataPV2));

        Sequence parameters = new Sequence(PT_LOAD_REQ, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 1, parameters);

        state = states.WAITING_FOR_RESPONSE;
        nextSegment = 1;

        System.out.println(" Index " + this.currDEVindex);

        // Only the first device of a pass initializes the timeout repeater with 15000 ms and
        // starts it; later devices reuse the running repeater and just reset it.
        if (this.currDEVindex == 0) {
            TimeoutRepeater.init(15000);
            TimeoutRepeater.start();
        } else {
            TimeoutRepeater.reset();
        }
        startTimer = System.currentTimeMillis();
        stopTimer = System.currentTimeMillis();
        // Sent to the address of the device's remote entry; since the request is unconfirmed, no
        // reply is awaited here.
        Main.getController().getAppDevice().getLocalDevice().send(blcToUprgade.getRemoteDevice().getAddress(), priv);

        Main.getController().putLog("Start update - " + blcToUprgade.getModelName() + ", ID = " + blcToUprgade.getRemoteDevice().getInstanceNumber());
        Main.getController().setTableViewScroll(blcToUprgade);

    }

    /**
     * State is LOADING while the message is built and WAITING_FOR_RESPONSE once it is sent, so
     * received can move it on when the next reply comes in.
     */
    public void sendSegment(Address to, int segmentReq) throws FileNotFoundException, IOException {

        Map<String, Encodable> valuesPriv = new HashMap<>();

        state = states.LOADING;
        System.out.println("Segment " + segmentReq + " z " + fSegments);

        valuesPriv.put("Segment", new UnsignedInteger(segmentReq));
        valuesPriv.put("Data", new OctetString(getSegmentFromFile(segmentReq)));

        Sequence parameters = new Sequence(PT_LOADING_FW, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 2, parameters);
        Main.getController().getAppDevice().getLocalDevice().send(to, priv);

        state = states.WAITING_FOR_RESPONSE;
        // Progress uses integer division: segment 3 of 4 shows 75 %, and segment 1 of 3 shows 33
        // %.
        Main.getController().getAppDevice().setDeviceStatus(blcToUprgade.getId(), Device.devStates.LOADING,  Integer.toString(segmentReq * 100 / fSegments) + " %");
        Main.getController().getAppDevice().getDeviceByID(blcToUprgade.getId()).refreshTimer();
        Main.getController().getAppDevice().getDeviceByID(blcToUprgade.getId()).refreshIamTimer();

        // Restarts the timeout window from this send.
        TimeoutRepeater.reset();

    }

    /**
     * Sends service 0 carrying a single value of 0, built on service1; the number passed in is not
     * placed in the message.
     */
    public void sendService(Address to, int sericeNumber) throws FileNotFoundException, IOException {

                Map<String, Encodable> valuesPriv = new HashMap<>();

                valuesPriv.put("value", new UnsignedInteger(0));

                Sequence parameters = new Sequence(service1, valuesPriv);
                UnconfirmedPrivateTransferRequest  priv = new UnconfirmedPrivateTransferRequest(vendor, 0, parameters);
                Main.getController().getAppDevice().getLocalDevice().send(to, priv);

    }

    public void setState(FirmwareLoader.states state) {
        this.state = state;
    }

    public File getSelectedFile() {
        return selectedFile;
    }


    public int getModelNumber() {
        return modelNumber;
    }


    /**
     * Returns true whenever a file has been selected; the file's contents are not examined here.
     */
    public boolean isFirmwareCompatibile() {

        boolean status = false;

        status = selectedFile != null;

        return status;
    }

    public ObservableList<Device> getCompatibleBLCs() {
        return compatibleBLCs;
    }

    /**
     * Sets the retry count directly: 0 allows the full set of retry passes again, and any value of
     * 10 or more disables them.
     */
    public void setLoadingCounter(int loadingCounter) {
        this.loadingCounter =loadingCounter;
    }
}
