package com.serotonin.bacnet4j.npdu.mstp;

import com.serotonin.bacnet4j.npdu.NPDU;
import com.serotonin.bacnet4j.npdu.Network;
import com.serotonin.bacnet4j.type.constructed.Address;
import java.io.IOException;
import java.util.function.Consumer;

/**
 * Stand-in for the bacnet4j library: BACnet MS/TP through one station. A device on the line has
 * the address (network 0, its one-byte MAC).
 */
public class MstpNetwork extends Network {

    private final MstpNode node;

    public MstpNetwork(MstpNode node) {
        this.node = node;
    }

    @Override
    public void initialize(Consumer<NPDU> receiver) {
        node.start((source, data) -> {
            try {
                NPDU npdu = NPDU.decode(data, data.length);
                if (npdu.getSource() == null) {
                    npdu.setSource(new Address(0, new byte[]{source.byteValue()}));
                }
                receiver.accept(npdu);
            } catch (IOException e) {
                // a frame that does not decode is dropped
            }
        });
    }

    @Override
    public void send(NPDU npdu) throws IOException {
        int destination = npdu.getDestination() == null ? MstpNode.BROADCAST : npdu.getDestination().getMacAddress().getBytes()[0] & 0xff;
        int source = npdu.getSource() == null ? node.getThisStation() : npdu.getSource().getMacAddress().getBytes()[0] & 0xff;
        node.sendFrame(destination, source, npdu.encode());
    }

    @Override
    public void terminate() {
        node.terminate();
    }
}
