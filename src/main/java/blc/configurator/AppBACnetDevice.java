/*
 * Wraps a BACnet4J local device that finds and talks to remote controllers carrying one vendor
 * identifier, over either UDP/IP or MS/TP. The found controllers are kept in a synchronized
 * observable list that a JavaFX UI uses. Call the connection setters first, then initLocalDevice.
 * It builds the transport, registers decoders for vendor private-transfer services, configures the
 * local device object, attaches an event listener and starts the background Who-Is sender.
 * In-range I-Am replies flow into addNew, which adds or refreshes list entries, and background
 * threads read names and versions. Incoming private transfers are routed by service number to the
 * firmware loader, Binding and SmartProgramming, while outgoing ones share a single-value
 * parameter layout.
 */
package blc.configurator;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.RemoteObject;
import com.serotonin.bacnet4j.event.DeviceEventListener;
import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.exception.BACnetServiceException;
import com.serotonin.bacnet4j.exception.PropertyValueException;
import com.serotonin.bacnet4j.npdu.ip.IpNetworkBuilder;
import com.serotonin.bacnet4j.npdu.mstp.MasterNode;
import com.serotonin.bacnet4j.npdu.mstp.MstpNetwork;
import com.serotonin.bacnet4j.npdu.mstp.MstpNode;
import com.serotonin.bacnet4j.obj.BACnetObject;
import com.serotonin.bacnet4j.service.VendorServiceKey;
import com.serotonin.bacnet4j.service.confirmed.ReinitializeDeviceRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.transport.DefaultTransport;
import com.serotonin.bacnet4j.transport.Transport;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.Choice;
import com.serotonin.bacnet4j.type.constructed.DateTime;
import com.serotonin.bacnet4j.type.constructed.PropertyValue;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.constructed.ServicesSupported;
import com.serotonin.bacnet4j.type.constructed.TimeStamp;
import com.serotonin.bacnet4j.type.enumerated.EventState;
import com.serotonin.bacnet4j.type.enumerated.EventType;
import com.serotonin.bacnet4j.type.enumerated.MessagePriority;
import com.serotonin.bacnet4j.type.enumerated.NotifyType;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.enumerated.Segmentation;
import com.serotonin.bacnet4j.type.notificationParameters.NotificationParameters;
import com.serotonin.bacnet4j.type.primitive.CharacterString;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.Real;
import com.serotonin.bacnet4j.type.primitive.Unsigned16;
import com.serotonin.bacnet4j.type.primitive.Unsigned8;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyReferences;
import com.serotonin.bacnet4j.util.PropertyValues;
import com.serotonin.bacnet4j.util.RequestUtils;

import comm.COMPort;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AppBACnetDevice {

    /**
     * Selects the transport in initLocalDevice's switch. Only UDP and MSTP build one, so with
     * NO_CONNECTION the transport handed to LocalDevice stays null.
     */
    public enum connectionTypes {

        UDP, MSTP, NO_CONNECTION
    }

    /**
     * Set to IDLE at the start of initLocalDevice and by stopExecuting, and to QUERY once a Who-Is
     * round is started.
     */
    public enum appStates {

        QUERY, IDLE, LOADING
    }
    /**
     * Created by initLocalDevice. Every send, read and Who-Is method here dereferences it, so
     * initLocalDevice must have run before any of them.
     */
    private LocalDevice localDevice;
    /**
     * Shared by the BACnet listener, the background reader threads and the JavaFX UI. The
     * synchronized wrapper guards single calls only, so every stream over the list in this class
     * runs inside synchronized (BLClist).
     */
    private ObservableList<Device> BLClist = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    private boolean execute;
    /**
     * Created once with this object and reused across initialisations. A new thread is only made
     * when the previous one has died.
     */
    private WhoIsSender whoIsSender = new WhoIsSender("Who is sender");
    private Integer instance;
    /**
     * Written as the local device's vendorIdentifier and used as the key of every registered
     * private-transfer decoder. It is also put on every outgoing private transfer and required of
     * a remote device before addNew accepts it.
     */
    private final int vendor = 849;
    private appStates appStatus;
    private FirmwareLoader loader = new FirmwareLoader();
    /**
     * True while readPropertiesFromDevices runs, and addNew adds no new devices meanwhile. It is
     * written by the reader thread and read by the listener, hence volatile.
     */
    private volatile boolean readProp;
    /**
     * Used only by the UDP branch of initLocalDevice, together with ip and udpPort. Set all three
     * through the setters before that call.
     */
    private String broadcast;
    private String ip;
    private int udpPort;
    private boolean autoSendWhoIs;
    private static long timer;
    private Enumeration mstpPortsID = null;
    private List<String> mstpPortsList;
    private connectionTypes connectionType;
    private boolean connected;
    /**
     * This station's own MS/TP MAC address, passed to the MasterNode in initLocalDevice. A change
     * takes effect only at the next initialisation.
     */
    private byte macAddress;
    /**
     * Written to the local device's maxMaster property at initialisation. 0x7F is 127, the highest
     * MS/TP master address.
     */
    private byte maxMaster = 0x7F;
    /**
     * Inclusive instance range for accepting I-Am replies. The Who-Is broadcasts carry no range,
     * so the filter is applied on receipt in iAmReceived. 0x3FFFFE is 4194302, one below the
     * BACnet wildcard instance 4194303, so the default accepts every real device.
     */
    private int whoIsFrom = 0;
    private int whoIsTo = 0x3FFFFE;

    /**
     * Background Who-Is broadcaster. start creates the thread only when none is running yet; later
     * rounds come from reinit on the same thread. isAlive reports the runnig flag, not the
     * thread's state.
     */
    public class WhoIsSender implements Runnable {

        private Thread t;
        private final String threadName;
        /**
         * seq counts broadcasts in the current round, and timer counts one-second passes since the
         * last one. Starting timer at 5 lets the first broadcast go out on the first pass.
         */
        private int seq = 0;
        /**
         * Written from the caller's thread in start, reinit and stop, and read by the sender
         * thread, hence volatile.
         */
        private volatile boolean runnig;
        private int timer = 5;

        public WhoIsSender(String threadName) {
            this.threadName = threadName;
            System.out.println("Creating " + threadName);
            runnig = false;
        }

        public boolean isAlive() {
            return runnig;
        }

        /**
         * Begins a fresh round of three broadcasts on a thread that is already running, by
         * resetting both counters and re-arming the flag.
         */
        public void reinit() {
            seq = 0;
            timer = 5;
            runnig = true;
        }

        @Override
        public void run() {
            System.out.println("Running " + threadName);
            runnig = true;
            // t is this runnable's own thread, so the loop ends only when stop, or the catch
            // below, interrupts it. After three broadcasts the loop keeps ticking once a second
            // with nothing to send until reinit resets seq.
            while (!t.isInterrupted()) {
                if (localDevice.isInitialized() && runnig == true) {
                    try {
                        // Up to three Who-Is broadcasts, five seconds apart
                        if (seq < 3 && timer >= 5) {
                            localDevice.sendGlobalBroadcast(new WhoIsRequest());
                            timer = 0;
                            seq++;

                        }
                        // Trace: the broadcast at the start leaves timer at 0, and this raises it
                        // to 1. Four more one-second passes bring it to 5. So the second broadcast
                        // fires at about five seconds and the third at about ten, after which seq
                        // is 3.
                        timer++;
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                        // Thread.sleep clears the interrupt flag when it throws, so the thread
                        // re-interrupts itself. Without this the while test would never see the
                        // stop request.
                        t.interrupt();
                    }
                }
            }
            // Cleared on exit so isAlive reports false and the next start creates a new thread.
            runnig = false;
            System.out.println("Thread " + threadName + " exiting.");
        }

        public void start() {
            System.out.println("Starting Who Is Sender");
            // Prevents a second sender thread. A thread that is still alive is left alone even if
            // the flag was cleared, and callers then re-arm it with reinit.
            if (t == null || !t.isAlive()) {
                t = new Thread(this, "Who Is Sender");
                seq = 0;
                timer = 5;
                t.start();
                // Set here as well as in run so isAlive is true as soon as start returns, before
                // the new thread has been scheduled.
                runnig = true;
            }
        }

        /**
         * Clearing the flag stops broadcasts at once. The interrupt wakes the thread from its
         * sleep so it can leave the loop.
         */
        public void stop() {
            runnig = false;
            t.interrupt();
        }
    }

    /**
     * Sends one Who-Is right away, outside the sender thread's round and without touching its
     * counters.
     */
    public void sendWhoIs() {
        this.localDevice.sendGlobalBroadcast(new WhoIsRequest());
    }

    public AppBACnetDevice(Integer instance) {
        this.instance = instance;
    }

    /**
     * Builds the transport and registers the decoders for incoming private transfers. It then
     * creates and configures the local device, attaches the listener, initialises the device and
     * starts a Who-Is round. UDP needs broadcast, ip and udpPort set beforehand; MS/TP needs
     * macAddress and COMPort's streams.
     */
    public void initLocalDevice() throws BindException, BACnetServiceException, Exception {
        appStatus = appStates.IDLE;
        Transport transport = null;
        
        // Each (vendor, service) key maps to the SequenceDefinition that decodes that private
        // transfer's parameters into the named values the listener reads; for example, service 2
        // yields "nextSegment". The map is static on LocalDevice, so these entries apply to every
        // LocalDevice in the process.
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 1), service1);
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 3), service1);
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 4), service1);
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 2), service2fromBLC);
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 12), Binding.getPT_BIND_ANSWER());
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 13), Binding.getPT_BIND2_DEL_ANSWER());
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 14), Binding.getPT_BIND2_DOWNLOAD());
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 20), SmartProgramming.getSMPG_DOWNLOAD_ANS());
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 22), SmartProgramming.getSMPG_UPLOAD_ANS());
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 30), SmartProgramming.getSMPG_STATUS_ANS());
        
        // Service 100 is the number sendWink sends, and it is decoded with the same single "value"
        // layout.
        LocalDevice.vendorServiceRequestResolutions.put(new VendorServiceKey(vendor, 100), service1);
        System.out.println("MSTP START");
        try {
            // A null connectionType makes this switch throw NullPointerException, which the catch
            // logs and rethrows.
            switch (connectionType) {
                case UDP:

                    IpNetworkBuilder net = new IpNetworkBuilder();
                    System.out.println("Broadcast" + broadcast);
                    net.broadcastIp(broadcast);
                    net.localBindAddress(ip);
                    net.port(udpPort);
                    transport = new DefaultTransport(net.build());
                    break;
                case MSTP:
                    // Takes COMPort's input and output streams as they are at this moment, so the
                    // serial port must be set up before this call.
                    MstpNode mstpNode = new MasterNode(COMPort.getM_In(), COMPort.getM_Out(), macAddress, 3);
                    MstpNetwork mstpNetwork = new MstpNetwork(mstpNode);
                    transport = new DefaultTransport(mstpNetwork);
                    break;
            }
        } catch (Exception ex) {
            Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        // Reset before any device can be discovered, so addNew is free to add entries.
        readProp = false;
        try {
            localDevice = new LocalDevice(instance, transport);
        } catch (Exception ex) {
            Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        // These writes go into the local device's own device object, which remote stations read
        // back.
        localDevice.getConfiguration().writeProperty(PropertyIdentifier.maxMaster, new Unsigned8(maxMaster));
        localDevice.getConfiguration().writeProperty(PropertyIdentifier.vendorName, new CharacterString("examplevendor"));
        localDevice.getConfiguration().writeProperty(PropertyIdentifier.modelName, new CharacterString("BLC-loader"));
        localDevice.getConfiguration().writeProperty(PropertyIdentifier.vendorIdentifier, new Unsigned16(vendor));
        // Clears every service bit and then enables only the listed ones, so the advertised set is
        // exactly this list.
        localDevice.getServicesSupported().setAll(false);
        localDevice.getServicesSupported().setIAm(true);
        localDevice.getServicesSupported().setUnconfirmedPrivateTransfer(true);
        localDevice.getServicesSupported().setWhoIs(false);
        localDevice.getServicesSupported().setIHave(true);
        localDevice.getServicesSupported().setReinitializeDevice(true);
        localDevice.getServicesSupported().setReadProperty(true);
        localDevice.getServicesSupported().setReadPropertyMultiple(true);
        localDevice.getConfiguration().writeProperty(PropertyIdentifier.segmentationSupported, Segmentation.noSegmentation);

        System.out.println("AddListener...");

        // The anonymous listener routes I-Am and private-transfer traffic into the loader, the
        // device list, Binding and SmartProgramming.
        localDevice.getEventHandler().addListener(new DeviceEventListener() {

            @Override
            public void listenerException(Throwable e) {
                System.out.println("listenerException ");
                e.printStackTrace();
            }

            @Override
            public void iAmReceived(RemoteDevice d) {
                // While the loader is clearing configuration, any I-Am triggers its init request.
                // This happens whichever device sent the I-Am and before the range check.
                if (Main.getController().getLoader().getState() == FirmwareLoader.states.CLEARING_CONFIG) {
                    try {
                        Main.getController().getLoader().sendInitReq();
                    } catch (BACnetException ex) {
                        Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The range is inclusive. For example, with 100..199 an I-Am from instance 150
                // reaches addNew, while one from 250 is only printed.
                if (d.getInstanceNumber() >= whoIsFrom && d.getInstanceNumber() <= whoIsTo) {
                    addNew(d);
                }
                System.out.println("I am from " + d.getInstanceNumber());
            }

            @Override
            public void privateTransferReceived(Address from, UnsignedInteger vendorId, UnsignedInteger serviceNumber, Sequence serviceParameters) {
                UnsignedInteger uint;
                System.out.println("PT");
                // Values are keyed by the element names in the SequenceDefinition registered for
                // this service number, so each case reads the names of its own definition.
                Map<String, Encodable> values = serviceParameters.getValues();
                switch (serviceNumber.intValue()) {
                    case 1:
                        // Firmware answers count only while the loader is waiting, and only from
                        // the address of the device being upgraded; anything else is dropped. Each
                        // accepted answer resets the retry timeout.
                        if (loader.isWating() && loader.getBlcToUprgade().getRemoteDevice().getAddress().equals(from)) {
                            TimeoutRepeater.reset();
                            uint = (UnsignedInteger) values.get("value");
                            // Value 2 aborts this device's update and moves the loader on, and
                            // value 3 finishes it. Any other value only resets the timeout.
                            if (uint.intValue() == 2) {
                                System.out.println("Firmware Reject");
                                Main.getController().putLog("Updating fail - Reject from BLC");
                                try {
                                    loader.faultLoadingGoNext();
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                } catch (BACnetException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                } catch (IOException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            if (uint.intValue() == 3) {
                                System.out.println("Firmware Loaded");

                                try {
                                    // The acknowledgement with 0 goes out before stopLoading. An
                                    // IOException while sending it is logged and stopLoading still
                                    // runs.
                                    loader.sendService(from, 0);
                                } catch (IOException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                }

                                try {
                                    loader.stopLoading();
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                } catch (BACnetException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                } catch (IOException ex) {
                                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }

                        break;
                    case 2:
                        if (loader.isWating() && loader.getBlcToUprgade().getRemoteDevice().getAddress().equals(from)) {
                            // The device names the segment it wants next, and that number is
                            // passed unchanged to sendSegment for the same address.
                            uint = (UnsignedInteger) values.get("nextSegment");
                            System.out.println("Service 2 recived: segment " + uint);
                            TimeoutRepeater.reset();

                            try {
                                loader.sendSegment(from, uint.intValue());
                            } catch (IOException ex) {
                                Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        break;
                    case 12:
                        // Binding and SmartProgramming answers are accepted only from the address
                        // of their current target device.
                        if (Binding.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                            Binding.recivedConfirm((UnsignedInteger) values.get("line"), (UnsignedInteger) values.get("answer"));

                        }
                        break;
                    case 13:
                        if (Binding.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                            // The delete answer carries no line, so 0 is passed in its place.
                            Binding.recivedConfirm(new UnsignedInteger(0), (UnsignedInteger) values.get("answer"));

                        }
                        break;
                    case 14:
                        if (Binding.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                            try {
                                // A BACnetException or PropertyValueException from the handler is
                                // logged, and the listener carries on with later messages.
                                Binding.recivedDonwloadAnswer(
                                        (UnsignedInteger) values.get("line"),
                                        (UnsignedInteger) values.get("srcID"),
                                        (ObjectIdentifier) values.get("srcObj"),
                                        (ObjectIdentifier) values.get("destObj"),
                                        (UnsignedInteger) values.get("bindType"),
                                        (UnsignedInteger) values.get("time"),
                                        (UnsignedInteger) values.get("priority"),
                                        (UnsignedInteger) values.get("nextLine"),
                                        (UnsignedInteger) values.get("numberOfLines"));

                            } catch (BACnetException ex) {
                                Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (PropertyValueException ex) {
                                Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        break;
                    case 20:
                        if (SmartProgramming.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                            // "trig" and "cond" arrive as BACnet Booleans and are unwrapped to
                            // Java booleans. The other values are passed on as decoded.
                            SmartProgramming.recivedDonwloadAnswer(
                                    (UnsignedInteger) values.get("line"),
                                    (UnsignedInteger) values.get("smpgLeft"),
                                    ((com.serotonin.bacnet4j.type.primitive.Boolean) values.get("trig")).booleanValue(),
                                    (ObjectIdentifier) values.get("trigObj"),
                                    (UnsignedInteger) values.get("trigState"),
                                    (UnsignedInteger) values.get("trigTime"),
                                    ((com.serotonin.bacnet4j.type.primitive.Boolean) values.get("cond")).booleanValue(),
                                    (ObjectIdentifier) values.get("condObj"),
                                    (UnsignedInteger) values.get("condState"),
                                    (ObjectIdentifier) values.get("actObj"),
                                    (UnsignedInteger) values.get("actComm"),
                                    (UnsignedInteger) values.get("priority"));
                        }
                        break;
                    case 22:
                         if (SmartProgramming.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                             // Both upload timers restart, then the next upload is requested with
                             // one less than the device's number; for example, number 5 leads to
                             // sendUpload(4).
                             SmarPGTimer.reset();
                             SmarPGTimer.resetRep();
                             SmartProgramming.sendUpload(((UnsignedInteger) values.get("number")).intValue() - 1);
                         }
                        break;
                    case 30:
                      if (SmartProgramming.getBlcToProgram().getRemoteDevice().getAddress().equals(from)) {
                             SmartProgramming.recivedStatus((UnsignedInteger) values.get("number"));
                         }
                        break;
                }
            }

            @Override
            public void iHaveReceived(RemoteDevice d, RemoteObject o) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void covNotificationReceived(UnsignedInteger subscriberProcessIdentifier, RemoteDevice initiatingDevice, ObjectIdentifier monitoredObjectIdentifier, UnsignedInteger timeRemaining, SequenceOf<PropertyValue> listOfValues) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void eventNotificationReceived(UnsignedInteger processIdentifier, RemoteDevice initiatingDevice, ObjectIdentifier eventObjectIdentifier, TimeStamp timeStamp, UnsignedInteger notificationClass, UnsignedInteger priority, EventType eventType, CharacterString messageText, NotifyType notifyType, com.serotonin.bacnet4j.type.primitive.Boolean ackRequired, EventState fromState, EventState toState, NotificationParameters eventValues) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public boolean allowPropertyWrite(Address from, BACnetObject obj, PropertyValue pv) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void propertyWritten(Address from, BACnetObject obj, PropertyValue pv) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void textMessageReceived(RemoteDevice textMessageSourceDevice, Choice messageClass, MessagePriority messagePriority, CharacterString message) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void reinitializeDevice(Address from, ReinitializeDeviceRequest.ReinitializedStateOfDevice reinitializedStateOfDevice) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public void synchronizeTime(Address from, DateTime dateTime, boolean utc) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }
        );
        try {
            System.out.println("localDevice.initialize()...");
            execute = true;
            localDevice.initialize();
            // A sender thread still alive from an earlier initialisation is re-armed with reinit
            // rather than started a second time.
            if (!whoIsSender.isAlive()) {
                whoIsSender.reinit();
                whoIsSender.start();
            } else {
                whoIsSender.reinit();
            }
            autoSendWhoIs = true;
            appStatus = appStates.QUERY;

        } catch (Exception ex) {
            Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
            // Any failure in initialize or in starting the sender is logged and reaches the caller
            // as an unchecked RuntimeException.
            throw new RuntimeException();
        }
    }

    /**
     * Starts another Who-Is round, first initialising the local device if it is not yet
     * initialised. Failures are only logged. initLocalDevice must already have run, since
     * localDevice is dereferenced before the check.
     */
    public void whoIsSenderReinit() {
        try {
            execute = true;
            if (localDevice.isInitialized()) {
                if (!whoIsSender.isAlive()) {
                    whoIsSender.reinit();
                    whoIsSender.start();
                } else {
                    whoIsSender.reinit();
                }
                autoSendWhoIs = true;
                appStatus = appStates.QUERY;
            } else {
                localDevice.initialize();
                if (!whoIsSender.isAlive()) {
                    whoIsSender.reinit();
                    whoIsSender.start();
                } else {
                    whoIsSender.reinit();
                }
                autoSendWhoIs = true;
                appStatus = appStates.QUERY;
            }
        } catch (Exception ex) {
            Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Works like whoIsSenderReinit but first narrows the I-Am range, which stays in force for
     * later rounds until set again. In the branch that initialises the device, appStatus is left
     * unchanged.
     */
    public void whoIsSenderReinitByRange(int from, int to) {
        whoIsFrom = from;
        whoIsTo = to;
        try {
            execute = true;
            if (localDevice.isInitialized()) {
                if (!whoIsSender.isAlive()) {
                    whoIsSender.reinit();
                    whoIsSender.start();
                } else {
                    whoIsSender.reinit();
                }
                autoSendWhoIs = true;
                appStatus = appStates.QUERY;
            } else {
                localDevice.initialize();
                if (!whoIsSender.isAlive()) {
                    whoIsSender.reinit();
                    whoIsSender.start();
                } else {
                    whoIsSender.reinit();
                }
                autoSendWhoIs = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Shuts down the local device. The Who-Is sender thread is not stopped here.
     */
    public void termiante() {
        localDevice.terminate();
    }

    public LocalDevice getLocalDevice() {
        return localDevice;
    }

    public boolean isExecuting() {
        return execute;
    }

    /**
     * Only changes the two flags; the sender thread and the local device keep running.
     */
    public void stopExecuting() {
        appStatus = appStates.IDLE;
        execute = false;
    }

    /**
     * Called for each in-range I-Am. It ignores other vendors, and ignores every I-Am while the
     * loader is not IDLE, so discovery does not touch the list during a loader run.
     */
    private void addNew(RemoteDevice d) {
        if (d.getVendorId() == vendor) {
            if (loader.getState() == FirmwareLoader.states.IDLE) {
                if (containsID(d.getInstanceNumber())) {
                    Device dev = getDeviceByID(d.getInstanceNumber());
                    // A known device has its liveness timer refreshed and its MS/TP address
                    // updated from the new I-Am. OFFLINE returns to ONLINE. RESTARING, set by
                    // sendReset, is resolved by re-reading the versions in the background. Other
                    // states stay as they are.
                    dev.refreshTimer();
                    dev.setMSTPaddress(d);
                    switch (dev.getState()) {
                        case OFFLINE:
                            dev.setState(Device.devStates.ONLINE, "");
                            break;
                        case RESTARING:
                            readVersion(d);
                            break;
                    }
                } else {
                    if (!readProp) {
                        // Marks the remote as supporting ReadPropertyMultiple, so the
                        // multi-property reads in getMoreInfo and readVersion can fetch their
                        // values in one request.
                        d.setServicesSupported(new ServicesSupported());
                        d.getServicesSupported().setReadPropertyMultiple(true);
                        BLClist.add(new Device(d));
                    }
                    // Each new device restarts the discovery timer, and the first one initialises
                    // it with 5000 and starts it. The timer is touched even when readProp kept the
                    // device out of the list.
                    if (IamDiscoverTimer.isInit()) {
                        IamDiscoverTimer.reset();
                    } else {
                        IamDiscoverTimer.init(5000);
                        IamDiscoverTimer.start();
                    }
                }
            }

        }
    }

    public int getNumOfBLC() {
        return BLClist.size();
    }

    /**
     * Reads six properties of the device object and the stateText of multi-state value 102 in one
     * call on the caller's thread. It does nothing for other vendors. Read failures propagate to
     * readPropertiesFromDevices, which logs them per device.
     */
    private void getMoreInfo(RemoteDevice d) throws BACnetException, PropertyValueException {
        if (d.getVendorId() == vendor) {
            ObjectIdentifier oid = d.getObjectIdentifier();
            ObjectIdentifier mv102 = new ObjectIdentifier(ObjectType.multiStateValue, 102);
            PropertyReferences properties = new PropertyReferences();
            properties.add(oid, PropertyIdentifier.objectName);
            properties.add(oid, PropertyIdentifier.firmwareRevision);
            properties.add(oid, PropertyIdentifier.applicationSoftwareVersion);
            properties.add(oid, PropertyIdentifier.modelName);
            properties.add(oid, PropertyIdentifier.serialNumber);
            properties.add(oid, PropertyIdentifier.maxMaster);
            properties.add(mv102, PropertyIdentifier.stateText);
            PropertyValues values = RequestUtils.readProperties(localDevice, d, properties, null);
            String flashText = values.getString(mv102, PropertyIdentifier.stateText);
            // This local maxMaster is the remote device's value and shadows the field of the same
            // name.
            UnsignedInteger maxMaster = (UnsignedInteger)values.get(oid, PropertyIdentifier.maxMaster);
            // The properties back the device table's cells, so they are set on the JavaFX thread.
            Platform.runLater(() -> {
                // The device is looked up when the task runs on the FX thread, so it must still be
                // in BLClist by then.
                Device newDev = getDeviceByID(d.getInstanceNumber());
                newDev.setName(values.getString(oid, PropertyIdentifier.objectName));
                newDev.setModelName(values.getString(oid, PropertyIdentifier.modelName));
                newDev.setSerialNumber(values.getString(oid, PropertyIdentifier.serialNumber));
                newDev.setFirmwareRevision(values.getString(oid, PropertyIdentifier.firmwareRevision));
                newDev.setSoftwareVersion(values.getString(oid, PropertyIdentifier.applicationSoftwareVersion));
                newDev.setMaxMaster(maxMaster);
                System.out.println("getMoreInfo: max master = "+newDev.getMaxMaster());
                newDev.setFlashMemory(flashText);
                newDev.refreshTimer();
                newDev.setState(Device.devStates.ONLINE, "");
            });

        }
    }

    /**
     * Fetches the remote's full object list through RequestUtils and returns its values as a plain
     * list.
     */
    public List<ObjectIdentifier> readObjectList(RemoteDevice d) throws BACnetException {
        SequenceOf<ObjectIdentifier> objectList = RequestUtils.getObjectList(localDevice, d);
        return objectList.getValues();
    }

    /**
     * Runs on its own thread so the I-Am callback returns at once. It re-reads the firmware and
     * application versions and the stateText of multi-state value 102, then sets the device
     * ONLINE. Unlike getMoreInfo, it updates the Device directly under the list lock rather than
     * through Platform.runLater.
     */
    private void readVersion(RemoteDevice d) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ObjectIdentifier mv102 = new ObjectIdentifier(ObjectType.multiStateValue, 102);
                    ObjectIdentifier oid = d.getObjectIdentifier();
                    PropertyReferences properties = new PropertyReferences();
                    properties.add(oid, PropertyIdentifier.firmwareRevision);
                    properties.add(oid, PropertyIdentifier.applicationSoftwareVersion);
                    properties.add(mv102, PropertyIdentifier.stateText);
                    PropertyValues values = RequestUtils.readProperties(localDevice, d, properties, null);
                    String stateText = values.getString(mv102, PropertyIdentifier.stateText);
                    synchronized (BLClist) {
                        Device newDev = getDeviceByID(d.getInstanceNumber());
                        newDev.setFirmwareRevision(values.getString(oid, PropertyIdentifier.firmwareRevision));
                        newDev.setSoftwareVersion(values.getString(oid, PropertyIdentifier.applicationSoftwareVersion));
                        newDev.setState(Device.devStates.ONLINE, "");
                        newDev.setFlashMemory(stateText);

                    }
                } catch (BACnetException ex) {
                    // After a failed read the device stays RESTARING, and the next in-range I-Am
                    // while the loader is idle starts another read.
                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();
    }

    /**
     * Returns the live list itself, so callers that iterate it must synchronize on it as this
     * class does.
     */
    public ObservableList<Device> getListOfBLC() {
        return BLClist;
    }

    /**
     * Adds without a duplicate check, unlike addNew, which first looks the ID up.
     */
    public void addBLCtoList(Device newDev) {
        BLClist.add(newDev);
    }

    public boolean containsID(int id) {
        boolean present;
        synchronized (BLClist) {
            present = BLClist.stream().filter(o -> o.getId().equals(id)).findFirst().isPresent();
        }
        return present;
    }
    
    /**
     * A device matches only when both its network number equals net and its mac property's string
     * form equals mac.
     */
    public boolean containsMAC(Integer net, String mac) {
        boolean present;
        synchronized (BLClist) {
            present = BLClist.stream().anyMatch((d) -> (d.networkProperty().getValue().equals(net) && d.macProperty().getValue().toString().equals(mac)));
        }
        return present;
    }

    /**
     * Optional.get throws NoSuchElementException when no device has the ID, so callers that may
     * miss check containsID first, as setDeviceStatus does.
     */
    public Device getDeviceByID(int id) {
        synchronized (BLClist) {
            return BLClist.stream().filter((d) -> (d.getId().equals(id))).findFirst().get();
        }
    }

    public FirmwareLoader getLoader() {
        return loader;
    }

    /**
     * Holds the list lock across both lookups, so code using the same lock cannot change the list
     * between the check and the update. Java monitors are reentrant, so the nested synchronized
     * blocks do not deadlock. An unknown ID is ignored.
     */
    public void setDeviceStatus(int id, Device.devStates state, String extra) {
        synchronized (BLClist) {
            if (containsID(id))
                getDeviceByID(id).setState(state, extra);
        }
    }

    private final SequenceDefinition def1 = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("value", Real.class, false, false)
    );
    /**
     * Shared parameter layout with a single unsigned "value". Outgoing baud, reset, wink and MAC
     * requests use it, and incoming services 1, 3, 4 and 100 are decoded with it.
     */
    private final SequenceDefinition service1 = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("value", UnsignedInteger.class, false, false)
    );
    /**
     * Layout of the service 2 messages handled during a firmware upload, carrying the number of
     * the next segment wanted.
     */
    private final SequenceDefinition service2fromBLC = new SequenceDefinition(
            new SequenceDefinition.ElementSpecification("nextSegment", UnsignedInteger.class, false, false)
    );

    /**
     * Sends private-transfer service 3 with the baud rate as "value" to one device. It is
     * unconfirmed, so no reply or error comes back to this method.
     */
    public void sendBaudrate(int baud, Device d) {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        valuesPriv.put("value", new UnsignedInteger(baud));
        Sequence parameters = new Sequence(service1, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 3, parameters);
        getLocalDevice().send(d.getRemoteDevice().getAddress(), priv);
    }

    /**
     * Sends service 0 with value 0. One request object is built and sent to each chosen device,
     * which is then marked RESTARING so its next I-Am makes addNew re-read its versions.
     */
    public void sendReset(List<Device> choosenBLCs) {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        valuesPriv.put("value", new UnsignedInteger(0));
        Sequence parameters = new Sequence(service1, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 0, parameters);
        choosenBLCs.stream().forEach((choosenBLC) -> {
            getLocalDevice().send(choosenBLC.getRemoteDevice().getAddress(), priv);
            choosenBLC.setState(Device.devStates.RESTARING, "");
        });
    }

    /**
     * Sends service 100 with value 0 to each chosen device, leaving its state unchanged.
     */
    public void sendWink(List<Device> choosenBLCs) {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        valuesPriv.put("value", new UnsignedInteger(0));
        Sequence parameters = new Sequence(service1, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 100, parameters);
        choosenBLCs.stream().forEach((choosenBLC) -> {
            getLocalDevice().send(choosenBLC.getRemoteDevice().getAddress(), priv);
        });
    }

    /**
     * Sends service 4 with the new MAC address as "value". The local Device entry is not updated
     * here.
     */
    public void sendMAC(Device d, int mac) {
        Map<String, Encodable> valuesPriv = new HashMap<>();
        valuesPriv.put("value", new UnsignedInteger(mac));
        Sequence parameters = new Sequence(service1, valuesPriv);
        UnconfirmedPrivateTransferRequest priv = new UnconfirmedPrivateTransferRequest(vendor, 4, parameters);
        getLocalDevice().send(d.getRemoteDevice().getAddress(), priv);
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAutoSendWhoIs(boolean autoSendWhoIs) {
        this.autoSendWhoIs = autoSendWhoIs;
    }

    /**
     * Reads the properties of every listed device one after another on a new thread and returns at
     * once. readProp stays true for the whole run, so addNew adds no devices meanwhile. The loop
     * walks a copy, so changes to BLClist during the slow network reads do not disturb it.
     */
    public void readPropertiesFromDevices() {
        readProp = true;
        new Thread(() -> {
            System.out.println("Staruję z odczytem: " + BLClist.size());
            new ArrayList<>(BLClist).stream().forEach((d) -> {
                try {
                    // Posted before getMoreInfo posts the values read, so the clear comes first.
                    Platform.runLater(d::clearProperties);
                    getMoreInfo(d.getRemoteDevice());
                } catch (BACnetException ex) {
                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                } catch (PropertyValueException ex) {
                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                } catch (RuntimeException ex) {
                    Logger.getLogger(AppBACnetDevice.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            // Cleared only after every device has been tried, which lets addNew add new devices
            // again.
            readProp = false;
        }).start();

    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public connectionTypes getConnectionType() {
        return connectionType;
    }

    /**
     * Read by initLocalDevice's switch, so set it before that call.
     */
    public void setConnectionType(connectionTypes connectionType) {
        this.connectionType = connectionType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public byte getMacAddress() {
        return macAddress;
    }

    /**
     * Takes effect only at the next initLocalDevice, where the MasterNode is built.
     */
    public void setMacAddress(byte macAddress) {
        this.macAddress = macAddress;
    }

    public byte getMaxMaster() {
        return maxMaster;
    }

    /**
     * Takes effect only at the next initLocalDevice, where the property is written.
     */
    public void setMaxMaster(byte maxMaster) {
        this.maxMaster = maxMaster;
    }

    public int getWhoIsFrom() {
        return whoIsFrom;
    }

    /**
     * Changes only how later I-Am replies are filtered; no Who-Is is sent.
     */
    public void setWhoIsFrom(int whoIsFrom) {
        this.whoIsFrom = whoIsFrom;
    }

    public int getWhoIsTo() {
        return whoIsTo;
    }

    /**
     * Inclusive upper bound checked in iAmReceived; setting it sends nothing.
     */
    public void setWhoIsTo(int whoIsTo) {
        this.whoIsTo = whoIsTo;
    }
    
    

}
