package com.serotonin.bacnet4j.transport;

import com.serotonin.bacnet4j.npdu.Network;

/**
 * Stand-in for the bacnet4j library: the network under a local device.
 */
public interface Transport {

    Network getNetwork();
}
