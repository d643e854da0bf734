package com.serotonin.bacnet4j.transport;

import com.serotonin.bacnet4j.npdu.Network;

/**
 * Stand-in for the bacnet4j library: the transport over one network.
 */
public class DefaultTransport implements Transport {

    private final Network network;

    public DefaultTransport(Network network) {
        this.network = network;
    }

    @Override
    public Network getNetwork() {
        return network;
    }
}
