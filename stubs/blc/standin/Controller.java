/*
 * Keeps one controller's objects, names, program states, bindings and smart program in memory and
 * answers each request from that state, sending everything through the owning Controllers. handle
 * sorts requests by type: an in-range Who-Is gets an I-Am, property reads, writes and object
 * creation get confirmed answers, time syncs are recorded, and private transfers for vendor 849
 * are split by service number. Firmware loading needs loadInit first, then takes 256-byte segments
 * only in order and checks a CRC32 at the end. Bindings and smart-program lines are kept sorted by
 * line number, and a read returns the first stored line at or after the one asked for.
 */
package blc.standin;

import com.serotonin.bacnet4j.npdu.NPDU;
import com.serotonin.bacnet4j.service.confirmed.CreateObjectRequest;
import com.serotonin.bacnet4j.service.confirmed.ReadPropertyMultipleRequest;
import com.serotonin.bacnet4j.service.confirmed.WritePropertyRequest;
import com.serotonin.bacnet4j.service.unconfirmed.IAmRequest;
import com.serotonin.bacnet4j.service.unconfirmed.TimeSynchronizationRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UTCTimeSynchronizationRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.SequenceDefinition.ElementSpecification;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.BACnetError;
import com.serotonin.bacnet4j.type.constructed.PropertyValue;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.constructed.StatusFlags;
import com.serotonin.bacnet4j.type.enumerated.ErrorCode;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.CharacterString;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.OctetString;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import com.serotonin.bacnet4j.util.PropertyValues;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in for one vendor-849 lighting controller: its objects, bindings, smart program and
 * firmware loading, kept in memory, and its answers to the program's requests. It prints a line
 * for each request that changes something.
 */
public class Controller {

    private static final int VENDOR = 849;
    private static final Map<String, Integer> MODEL_CODES = Map.of("BLC-230", 0, "BLC-24", 4);
    private static final int RUNNING = 2;

    private final Controllers line;
    private final int instance;
    private volatile int mac;
    private final String model;
    private final String firmware;
    private final int[] version = new int[3];
    private final ObjectIdentifier deviceId;
    private final List<ObjectIdentifier> objectList = new ArrayList<>();
    private final Map<ObjectIdentifier, String> names = new HashMap<>();
    private final Map<Integer, Integer> programStates = new HashMap<>(Map.of(101, RUNNING, 102, RUNNING));
    private final TreeMap<Integer, Map<String, Encodable>> bindings = new TreeMap<>();
    private final TreeMap<Integer, Map<String, Encodable>> smartProgram = new TreeMap<>();
    private int baudRateCode;
    private int flashCommand;
    private boolean saved = true;
    private int winks;
    private String time;
    private volatile boolean silent;
    private ByteArrayOutputStream image;
    private int segments;
    private long crc;
    private boolean clear;

    Controller(Controllers line, int instance, int mac, String model, String firmware) {
        this.line = line;
        this.instance = instance;
        this.mac = mac;
        this.model = model;
        this.firmware = firmware;
        String[] parts = firmware.substring(1).split("\\.");
        for (int i = 0; i < 3; i++) {
            version[i] = Integer.parseInt(parts[i]);
        }
        deviceId = new ObjectIdentifier(ObjectType.device, instance);
        names.put(deviceId, model + " " + instance);
        objectList.add(deviceId);
        for (int i = 1; i <= 2; i++) {
            objectList.add(new ObjectIdentifier(ObjectType.binaryInput, i));
            objectList.add(new ObjectIdentifier(ObjectType.binaryOutput, i));
            objectList.add(new ObjectIdentifier(ObjectType.binaryValue, i));
        }
        objectList.add(new ObjectIdentifier(ObjectType.binaryValue, 101));
        objectList.add(new ObjectIdentifier(ObjectType.multiStateValue, 101));
        objectList.add(new ObjectIdentifier(ObjectType.multiStateValue, 102));
        objectList.add(new ObjectIdentifier(ObjectType.program, 101));
        objectList.add(new ObjectIdentifier(ObjectType.program, 102));
        objectList.add(new ObjectIdentifier(ObjectType.schedule, 1));
    }

    public int getInstance() {
        return instance;
    }

    public int getMac() {
        return mac;
    }

    public Address getAddress() {
        return new Address(line.getNetwork(), new byte[]{(byte) mac});
    }

    /**
     * A silent controller neither answers nor sends its I-Am, as if it were switched off.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public int getBaudRateCode() {
        return baudRateCode;
    }

    public int getFlashCommand() {
        return flashCommand;
    }

    public int getWinks() {
        return winks;
    }

    public String getTime() {
        return time;
    }

    public int getProgramState(int program) {
        return programStates.get(program);
    }

    public List<ObjectIdentifier> getObjectList() {
        return objectList;
    }

    /**
     * The stored bindings, line by line; each is named as in the program's binding request.
     */
    public TreeMap<Integer, Map<String, Encodable>> getBindings() {
        return bindings;
    }

    /**
     * The stored smart program, line by line; each is named as in the program's upload request.
     */
    public TreeMap<Integer, Map<String, Encodable>> getSmartProgram() {
        return smartProgram;
    }

    void iAm(Address to) {
        if (!silent) {
            line.send(this, to, -1, false, new IAmRequest(deviceId, VENDOR));
        }
    }

    void handle(NPDU npdu) {
        Object request = npdu.getContent();
        Address from = npdu.getSource();
        if (silent) {
            return;
        }
        if (request instanceof WhoIsRequest && ((WhoIsRequest) request).isInRange(instance)) {
            iAm(from);
        } else if (request instanceof ReadPropertyMultipleRequest) {
            PropertyValues values = new PropertyValues();
            ((ReadPropertyMultipleRequest) request).getPropertyReferences().getProperties()
                    .forEach((oid, pids) -> pids.forEach(pid -> values.add(oid, pid, read(oid, pid))));
            line.send(this, from, npdu.getInvokeId(), true, values);
        } else if (request instanceof WritePropertyRequest) {
            WritePropertyRequest w = (WritePropertyRequest) request;
            line.send(this, from, npdu.getInvokeId(), true, write(w.getObjectIdentifier(), w.getPropertyIdentifier(), w.getPropertyValue()));
        } else if (request instanceof CreateObjectRequest) {
            line.send(this, from, npdu.getInvokeId(), true, create((CreateObjectRequest) request));
        } else if (request instanceof TimeSynchronizationRequest) {
            time = ((TimeSynchronizationRequest) request).getTime().toString();
            print("time set to " + time);
        } else if (request instanceof UTCTimeSynchronizationRequest) {
            time = ((UTCTimeSynchronizationRequest) request).getTime().toString();
            print("UTC time set to " + time);
        } else if (request instanceof UnconfirmedPrivateTransferRequest && ((UnconfirmedPrivateTransferRequest) request).getVendorId() == VENDOR) {
            privateTransfer(from, (UnconfirmedPrivateTransferRequest) request);
        }
    }

    private Encodable read(ObjectIdentifier oid, PropertyIdentifier pid) {
        if (oid.equals(deviceId)) {
            int proprietary = pid.intValue() - 3000008;
            if (proprietary >= 0 && proprietary < 6 && (version[0] > 1 || version[0] == 1 && version[1] >= 3)) {
                return new UnsignedInteger(version[proprietary % 3]);
            }
            if (pid.equals(PropertyIdentifier.modelName)) {
                return new CharacterString(model);
            }
            if (pid.equals(PropertyIdentifier.serialNumber)) {
                return new CharacterString(VENDOR + "-" + instance);
            }
            if (pid.equals(PropertyIdentifier.firmwareRevision) || pid.equals(PropertyIdentifier.applicationSoftwareVersion)) {
                return new CharacterString(firmware);
            }
            if (pid.equals(PropertyIdentifier.maxMaster)) {
                return new UnsignedInteger(127);
            }
            if (pid.equals(PropertyIdentifier.objectList)) {
                return new SequenceOf<>(objectList.toArray(new ObjectIdentifier[0]));
            }
        }
        if (oid.getObjectType().equals(ObjectType.program) && programStates.containsKey(oid.getInstanceNumber())) {
            int state = programStates.get(oid.getInstanceNumber());
            if (pid.equals(PropertyIdentifier.programState)) {
                return new UnsignedInteger(state);
            }
            if (pid.equals(PropertyIdentifier.statusFlags)) {
                return new StatusFlags(false, false, false, state != RUNNING);
            }
        }
        if (oid.equals(new ObjectIdentifier(ObjectType.multiStateValue, 102)) && pid.equals(PropertyIdentifier.stateText)) {
            return new SequenceOf<>(new CharacterString("Save now"), new CharacterString(saved ? "Saved" : "Not saved"), new CharacterString("Auto save"));
        }
        if (objectList.contains(oid) && pid.equals(PropertyIdentifier.objectName)) {
            return new CharacterString(names.getOrDefault(oid, oid.toString()));
        }
        return error(oid);
    }

    private BACnetError error(ObjectIdentifier oid) {
        return new BACnetError(objectList.contains(oid) ? ErrorCode.unknownProperty : ErrorCode.unknownObject);
    }

    private BACnetError write(ObjectIdentifier oid, PropertyIdentifier pid, Encodable value) {
        int v = value instanceof UnsignedInteger ? ((UnsignedInteger) value).intValue() : -1;
        if (oid.getObjectType().equals(ObjectType.program) && programStates.containsKey(oid.getInstanceNumber())
                && pid.equals(PropertyIdentifier.programChange) && v >= 2 && v <= 5) {
            // run and restart leave the program running, halt halts it, unload leaves it idle
            programStates.put(oid.getInstanceNumber(), new int[]{RUNNING, 4, RUNNING, 0}[v - 2]);
            print(oid + " program state " + programStates.get(oid.getInstanceNumber()));
        } else if (oid.equals(new ObjectIdentifier(ObjectType.multiStateValue, 101)) && pid.equals(PropertyIdentifier.presentValue)) {
            baudRateCode = v;
            print("baud rate code " + v);
        } else if (oid.equals(new ObjectIdentifier(ObjectType.multiStateValue, 102)) && pid.equals(PropertyIdentifier.presentValue)) {
            flashCommand = v;
            saved = true;
            print("configuration saved to flash (" + v + ")");
        } else {
            return error(oid);
        }
        return null;
    }

    private Encodable create(CreateObjectRequest request) {
        ObjectIdentifier oid = request.getObjectIdentifier();
        if (objectList.contains(oid)) {
            return new BACnetError(ErrorCode.objectIdentifierAlreadyExists);
        }
        objectList.add(oid);
        for (PropertyValue pv : request.getListOfInitialValues().getValues()) {
            if (pv.getPropertyIdentifier().equals(PropertyIdentifier.objectName)) {
                names.put(oid, pv.getValue().toString());
            }
        }
        saved = false;
        print("created " + oid + " " + names.get(oid));
        return oid;
    }

    private void privateTransfer(Address from, UnconfirmedPrivateTransferRequest request) {
        switch (request.getServiceNumber()) {
            case 0:
                print("restart");
                image = null;
                line.later(() -> line.iAm(this), 1000);
                break;
            case 100:
                winks++;
                print("wink");
                break;
            case 4:
                mac = number(named(request, "value"), "value");
                print("new MAC " + mac);
                line.iAm(this);
                break;
            case 1:
                loadInit(from, named(request, "Model", "Clear", "Bootloader", "Lenght", "NumberOfSegments", "CRC", "CRC_DEC"));
                break;
            case 2:
                loadSegment(from, named(request, "Segment", "Data"));
                break;
            case 13:
                bindings.clear();
                saved = false;
                print("bindings deleted");
                transfer(from, 13, "answer", 1);
                break;
            case 12:
                storeBinding(from, named(request, "srcID", "srcObj", "destObj", "line", "bindType", "time", "priority", "nextLine"));
                break;
            case 14:
                sendBinding(from, number(named(request, "line"), "line"));
                break;
            case 0x15:
                smartProgram.clear();
                saved = false;
                print("smart program cleared");
                transfer(from, 30, "number", 1);
                break;
            case 0x16:
                storeProgramLine(from, named(request, "trig", "trigObj", "trigState", "trigTime", "cond", "condObj", "condState",
                        "actObj", "actComm", "priority", "lineNumber", "nextLineNumber"));
                break;
            case 0x14:
                sendProgramLine(from, number(named(request, "n"), "n"));
                break;
            default:
                break;
        }
    }

    private void loadInit(Address from, Map<String, Encodable> init) {
        if (number(init, "Model") != MODEL_CODES.getOrDefault(model, -1)) {
            print("firmware for model " + number(init, "Model") + " rejected");
            transfer(from, 1, "value", 2);
            return;
        }
        image = new ByteArrayOutputStream();
        segments = number(init, "NumberOfSegments");
        crc = ByteBuffer.wrap(((OctetString) init.get("CRC")).getBytes()).getInt() & 0xffffffffL;
        clear = ((com.serotonin.bacnet4j.type.primitive.Boolean) init.get("Clear")).booleanValue();
        transfer(from, 2, "nextSegment", 1);
    }

    private void loadSegment(Address from, Map<String, Encodable> segment) {
        if (image == null) {
            return;
        }
        int received = number(segment, "Segment");
        if (received * 256 == image.size() + 256) {
            image.writeBytes(((OctetString) segment.get("Data")).getBytes());
        }
        if (image.size() < segments * 256 && image.size() % 256 == 0) {
            transfer(from, 2, "nextSegment", image.size() / 256 + 1);
            return;
        }
        CRC32 check = new CRC32();
        check.update(image.toByteArray());
        boolean loaded = check.getValue() == crc;
        print("firmware " + segments + " segments received, " + image.size() + " bytes, " + (loaded ? "CRC correct" : "CRC wrong"));
        image = null;
        if (loaded && clear) {
            bindings.clear();
            smartProgram.clear();
        }
        transfer(from, 1, "value", loaded ? 3 : 2);
    }

    private void storeBinding(Address from, Map<String, Encodable> binding) {
        int n = number(binding, "line");
        if (!objectList.contains(binding.get("destObj"))) {
            print("binding line " + n + " refused: no " + binding.get("destObj"));
            transfer(from, 12, "line", n, "answer", 2);
            return;
        }
        bindings.put(n, binding);
        saved = false;
        print("binding line " + n + " stored");
        transfer(from, 12, "line", n, "answer", 0);
    }

    private void sendBinding(Address from, int n) {
        Integer stored = bindings.ceilingKey(Math.max(n, 1));
        if (stored == null) {
            transfer(from, 14, "line", 0, "srcID", null, "srcObj", null, "destObj", null, "bindType", null, "time", null,
                    "priority", null, "nextLine", 0, "numberOfLines", 0);
            return;
        }
        Map<String, Encodable> b = bindings.get(stored);
        Integer next = bindings.higherKey(stored);
        transfer(from, 14, "line", stored, "srcID", b.get("srcID"), "srcObj", b.get("srcObj"), "destObj", b.get("destObj"),
                "bindType", b.get("bindType"), "time", b.get("time"), "priority", b.get("priority"),
                "nextLine", next == null ? 0 : next, "numberOfLines", bindings.size());
    }

    private void storeProgramLine(Address from, Map<String, Encodable> programLine) {
        int n = number(programLine, "lineNumber");
        if (!objectList.contains(programLine.get("actObj"))) {
            print("smart program line " + n + " refused: no " + programLine.get("actObj"));
            transfer(from, 30, "number", 2);
            return;
        }
        smartProgram.put(n, programLine);
        saved = false;
        print("smart program line " + n + " stored");
        int next = number(programLine, "nextLineNumber");
        if (next != 0) {
            transfer(from, 22, "number", next);
        } else {
            transfer(from, 30, "number", 3);
        }
    }

    private void sendProgramLine(Address from, int n) {
        Integer stored = smartProgram.ceilingKey(Math.max(n, 1));
        if (stored == null) {
            transfer(from, 30, "number", 0);
            return;
        }
        Map<String, Encodable> p = smartProgram.get(stored);
        Integer next = smartProgram.higherKey(stored);
        List<Object> answer = new ArrayList<>(List.of("line", stored, "smpgLeft", next == null ? 0 : next));
        for (String name : new String[]{"trig", "trigObj", "trigState", "trigTime", "cond", "condObj", "condState", "actObj", "actComm", "priority"}) {
            answer.add(name);
            answer.add(p.get(name));
        }
        transfer(from, 20, answer.toArray());
    }

    /**
     * Sends a private transfer whose parameters are given as name, value, name, value...; an int
     * value goes as an unsigned number.
     */
    private void transfer(Address to, int service, Object... namesAndValues) {
        ElementSpecification[] elements = new ElementSpecification[namesAndValues.length / 2];
        Map<String, Encodable> values = new HashMap<>();
        for (int i = 0; i < elements.length; i++) {
            String name = (String) namesAndValues[2 * i];
            Object value = namesAndValues[2 * i + 1];
            elements[i] = new ElementSpecification(name, Encodable.class, false, false);
            values.put(name, value instanceof Integer ? new UnsignedInteger((Integer) value) : (Encodable) value);
        }
        line.send(this, to, -1, false, new UnconfirmedPrivateTransferRequest(VENDOR, service, new Sequence(new SequenceDefinition(elements), values)));
    }

    private static Map<String, Encodable> named(UnconfirmedPrivateTransferRequest request, String... names) {
        ElementSpecification[] elements = new ElementSpecification[names.length];
        for (int i = 0; i < names.length; i++) {
            elements[i] = new ElementSpecification(names[i], Encodable.class, false, false);
        }
        return request.getServiceParameters(new SequenceDefinition(elements)).getValues();
    }

    private static int number(Map<String, Encodable> values, String name) {
        return ((UnsignedInteger) values.get(name)).intValue();
    }

    private void print(String what) {
        System.out.println(instance + ": " + what);
    }
}
