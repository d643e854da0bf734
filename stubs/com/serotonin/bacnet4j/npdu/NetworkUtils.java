package com.serotonin.bacnet4j.npdu;

import com.serotonin.bacnet4j.type.primitive.OctetString;
import java.nio.ByteBuffer;

/**
 * Stand-in for the bacnet4j library: MAC addresses as text.
 */
public class NetworkUtils {

    /**
     * A one-byte MS/TP MAC gives its decimal number, a six-byte BACnet/IP MAC address:port.
     */
    public static String toString(OctetString mac) {
        byte[] b = mac.getBytes();
        if (b.length == 6) {
            return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff) + ":"
                    + (ByteBuffer.wrap(b, 4, 2).getShort() & 0xffff);
        }
        if (b.length == 1) {
            return Integer.toString(b[0] & 0xff);
        }
        return mac.toString();
    }
}
