/*
 * Builds, once when the class is loaded, a shared list of connection choices. Each
 * broadcast-capable address on a non-loopback interface that is up becomes a UDP entry, and each
 * serial port not currently owned becomes an MS/TP entry. The list is never rebuilt, so later
 * changes do not appear, and getNetList returns the live list itself.
 */
package net;

import blc.configurator.AppBACnetDevice;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import purejavacomm.CommPortIdentifier;

public class NetInterfaces {

    /**
     * Port number kept for callers to read and change; nothing in this class uses it.
     */
    private static Integer port = 11111;
    private static List<NetPort> netList = new ArrayList<>();

    private static Enumeration comPortsID = null;
    private static List<String> comPortsList;

    static {
        searchNIC();
    }

    private static void searchNIC() {

        // A SocketException during the interface scan also skips the serial port scan, leaving the
        // list partly filled or empty.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            List<InterfaceAddress> theAddrList = null;
            while (en.hasMoreElements()) {
                NetworkInterface currNIC = en.nextElement();
                if (!currNIC.isLoopback() && currNIC.isUp()) {
                    theAddrList = currNIC.getInterfaceAddresses();
                    for (InterfaceAddress intAddr : theAddrList) {
                        // IPv6 addresses report no broadcast address, so only IPv4 addresses
                        // become entries.
                        if (intAddr.getBroadcast() != null) {

                            netList.add(new NetPort(currNIC.getDisplayName(), intAddr.getAddress().getHostAddress(),
                                    intAddr.getBroadcast().getHostAddress(),AppBACnetDevice.connectionTypes.UDP));

                        }
                    }
                }
            }

            comPortsID = CommPortIdentifier.getPortIdentifiers();

            while (comPortsID.hasMoreElements()) {

                CommPortIdentifier curPort = (CommPortIdentifier) comPortsID.nextElement();
                if(!curPort.isCurrentlyOwned()) {
                    // Serial entries get an empty IP and the text 255 in the broadcast field.
                    netList.add(new NetPort(curPort.getName(),"","255",AppBACnetDevice.connectionTypes.MSTP));
                }
            }

        } catch (SocketException e) {
        }
    }

    public static NetPort[] getNIClist() {
        return netList.toArray(new NetPort[netList.size()]);
    }

    public static Integer getPort() {
        return port;
    }   
    
    public static void setPort(Integer val) {
          port = val;
    }

    public static List<NetPort> getNetList() {
        return netList;
    }
}
