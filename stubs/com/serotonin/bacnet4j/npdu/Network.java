package com.serotonin.bacnet4j.npdu;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Stand-in for the bacnet4j library: carries messages between this process and the others on one
 * network.
 */
public abstract class Network {

    /**
     * Opens the network; every message received from then on goes to receiver, on the network's
     * own thread.
     */
    public abstract void initialize(Consumer<NPDU> receiver) throws Exception;

    public abstract void send(NPDU npdu) throws IOException;

    public abstract void terminate();
}
