package blc.standin;

import com.serotonin.bacnet4j.npdu.NPDU;
import com.serotonin.bacnet4j.npdu.Network;
import com.serotonin.bacnet4j.npdu.ip.IpNetworkBuilder;
import com.serotonin.bacnet4j.npdu.mstp.MstpNetwork;
import com.serotonin.bacnet4j.npdu.mstp.MstpNode;
import com.serotonin.bacnet4j.type.constructed.Address;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vendor-849 lighting controllers (BLC-230, BLC-24) that the program configures,
 * which no machine here has. It plays a few of them, over BACnet/IP as a router to one MS/TP
 * network, or as stations on an MS/TP serial line, with the bacnet4j stand-in's messages and
 * networks. Each controller keeps its state in memory and computes every answer from that state
 * and the request. Every 10 s each controller sends an I-Am to the addresses it has heard from.
 *
 * Options: --ip ADDRESS --broadcast ADDRESS --port N --network N (BACnet/IP, network 2 by
 * default), or --serial PATH (MS/TP); --device INSTANCE,MAC,MODEL,FIRMWARE, repeated, in place of
 * the default three.
 */
public class Controllers {

    public static final List<String> DEFAULT_DEVICES = List.of("1201,1,BLC-230,R1.6.2", "1202,2,BLC-230,R1.6.2", "1203,3,BLC-24,R1.2.0");

    private final List<Controller> controllers = new ArrayList<>();
    private final int network;
    private final List<Network> networks = new ArrayList<>();
    private final Set<Address> clients = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "controllers timer");
        t.setDaemon(true);
        return t;
    });

    /**
     * network is the number that the controllers' addresses carry: the routed network on
     * BACnet/IP, 0 on a serial line. Each device is "instance,mac,model,firmware".
     */
    public Controllers(int network, List<String> devices) {
        this.network = network;
        for (String device : devices) {
            String[] d = device.split(",");
            controllers.add(new Controller(this, Integer.parseInt(d[0]), Integer.parseInt(d[1]), d[2], d[3]));
        }
        timer.scheduleAtFixedRate(() -> controllers.forEach(this::iAm), 10, 10, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws Exception {
        String ip = null, broadcast = "255.255.255.255", serial = null;
        int port = 0xBAC0, network = 2;
        List<String> devices = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ip": ip = args[i + 1]; break;
                case "--broadcast": broadcast = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--network": network = Integer.parseInt(args[i + 1]); break;
                case "--serial": serial = args[i + 1]; break;
                case "--device": devices.add(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (devices.isEmpty()) {
            devices = DEFAULT_DEVICES;
        }
        if (serial != null) {
            new Controllers(0, devices).startSerial(serial);
        } else {
            new Controllers(network, devices).startIp(ip, broadcast, port);
        }
        System.out.println("controllers " + devices + " ready on " + (serial != null ? serial : ip + ":" + port + ", network " + network));
        // the networks run on daemon threads: main waits until the process is stopped
        Thread.currentThread().join();
    }

    /**
     * Binds the unicast address, which sends the answers, and the broadcast address, since a
     * socket bound to a unicast address gets no broadcasts on Linux.
     */
    public void startIp(String ip, String broadcast, int port) throws Exception {
        for (String bind : new String[]{ip, broadcast}) {
            Network n = new IpNetworkBuilder().broadcastIp(broadcast).localBindAddress(bind).port(port).build();
            n.initialize(this::received);
            networks.add(n);
        }
    }

    public void startSerial(String path) throws Exception {
        MstpNode node = new MstpNode(new FileInputStream(path), new FileOutputStream(path), (byte) 0) {
            @Override
            protected boolean isForMe(int destination) {
                return destination == BROADCAST || controllers.stream().anyMatch(c -> c.getMac() == destination);
            }
        };
        Network n = new MstpNetwork(node);
        n.initialize(this::received);
        networks.add(n);
    }

    public void stop() {
        timer.shutdownNow();
        networks.forEach(Network::terminate);
    }

    public Controller get(int instance) {
        return controllers.stream().filter(c -> c.getInstance() == instance).findFirst().orElse(null);
    }

    int getNetwork() {
        return network;
    }

    private synchronized void received(NPDU npdu) {
        clients.add(npdu.getSource());
        for (Controller c : controllers) {
            if (npdu.getDestination() == null || npdu.getDestination().equals(c.getAddress())) {
                c.handle(npdu);
            }
        }
    }

    synchronized void send(Controller from, Address to, int invokeId, boolean answer, Serializable content) {
        try {
            networks.get(0).send(new NPDU(from.getAddress(), to, invokeId, answer, content));
        } catch (IOException e) {
            System.out.println(from.getInstance() + ": not sent: " + e);
        }
    }

    void iAm(Controller c) {
        clients.forEach(c::iAm);
    }

    void later(Runnable action, long ms) {
        timer.schedule(() -> {
            synchronized (this) {
                action.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
