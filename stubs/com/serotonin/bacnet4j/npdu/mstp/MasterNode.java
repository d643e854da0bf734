package com.serotonin.bacnet4j.npdu.mstp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the bacnet4j library: a master station; with no token passing, retryCount is
 * unused.
 */
public class MasterNode extends MstpNode {

    public MasterNode(InputStream in, OutputStream out, byte thisStation, int retryCount) {
        super(in, out, thisStation);
    }
}
