/*
 * Carries each message as a Java-serialized NPDU in one UDP datagram, unlike the library's
 * BACnet/IP, which sends the standard BVLL-framed BACnet encoding; so this network exchanges
 * messages only with processes that use these same classes. A device's MAC is its four IPv4 bytes
 * followed by the port, as in the library.
 */
package com.serotonin.bacnet4j.npdu.ip;

import com.serotonin.bacnet4j.npdu.NPDU;
import com.serotonin.bacnet4j.npdu.Network;
import com.serotonin.bacnet4j.type.constructed.Address;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the bacnet4j library: BACnet/IP on a UDP socket. A message that comes with a
 * source network came through a router; messages for that network go to the router's UDP address
 * from then on, and to the broadcast address before.
 */
public class IpNetwork extends Network {

    private final String broadcastIp;
    private final String localBindAddress;
    private final int port;
    private final Map<Integer, InetSocketAddress> routers = new ConcurrentHashMap<>();
    private DatagramSocket socket;

    IpNetwork(String broadcastIp, String localBindAddress, int port) {
        this.broadcastIp = broadcastIp;
        this.localBindAddress = localBindAddress;
        this.port = port;
    }

    @Override
    public void initialize(Consumer<NPDU> receiver) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(localBindAddress, port));
        socket.setBroadcast(true);
        DatagramSocket s = socket;
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (!s.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    s.receive(packet);
                    NPDU npdu = NPDU.decode(packet.getData(), packet.getLength());
                    InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
                    if (npdu.getSource() == null) {
                        npdu.setSource(new Address(0, mac(from)));
                    } else if (npdu.getSource().getNetworkNumber().intValue() != 0) {
                        routers.put(npdu.getSource().getNetworkNumber().intValue(), from);
                    }
                    receiver.accept(npdu);
                } catch (IOException e) {
                    // a closed socket ends the loop; a message that does not decode is dropped
                }
            }
        }, "BACnet/IP " + localBindAddress);
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void send(NPDU npdu) throws IOException {
        Address to = npdu.getDestination();
        InetSocketAddress target = new InetSocketAddress(broadcastIp, port);
        if (to != null && to.getNetworkNumber().intValue() == 0) {
            ByteBuffer mac = ByteBuffer.wrap(to.getMacAddress().getBytes());
            byte[] ip = new byte[4];
            mac.get(ip);
            target = new InetSocketAddress(InetAddress.getByAddress(ip), mac.getShort() & 0xffff);
        } else if (to != null) {
            target = routers.getOrDefault(to.getNetworkNumber().intValue(), target);
        }
        byte[] data = npdu.encode();
        socket.send(new DatagramPacket(data, data.length, target));
    }

    @Override
    public void terminate() {
        if (socket != null) {
            socket.close();
        }
    }

    private static byte[] mac(InetSocketAddress a) {
        return ByteBuffer.allocate(6).put(a.getAddress().getAddress()).putShort((short) a.getPort()).array();
    }
}
