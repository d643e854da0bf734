package com.serotonin.bacnet4j.npdu.mstp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BiConsumer;

/**
 * Stand-in for the bacnet4j library: a station on an MS/TP line. A frame is the preamble 0x55
 * 0xFF, the destination and source MAC, a two-byte length and the data; destination 255 is a
 * broadcast. A reader thread hands on the frames for this station. There is no token passing.
 */
public class MstpNode {

    public static final int BROADCAST = 255;

    private final InputStream in;
    private final OutputStream out;
    private final byte thisStation;
    private volatile boolean running;

    protected MstpNode(InputStream in, OutputStream out, byte thisStation) {
        this.in = in;
        this.out = out;
        this.thisStation = thisStation;
    }

    public int getThisStation() {
        return thisStation & 0xff;
    }

    protected boolean isForMe(int destination) {
        return destination == getThisStation() || destination == BROADCAST;
    }

    /**
     * Starts the reader; listener gets the source MAC and the data of each frame for this station.
     */
    public void start(BiConsumer<Integer, byte[]> listener) {
        running = true;
        Thread reader = new Thread(() -> {
            DataInputStream frames = new DataInputStream(in);
            try {
                while (running) {
                    if (frames.readUnsignedByte() != 0x55 || frames.readUnsignedByte() != 0xFF) {
                        continue;
                    }
                    int destination = frames.readUnsignedByte();
                    int source = frames.readUnsignedByte();
                    byte[] data = new byte[frames.readUnsignedShort()];
                    frames.readFully(data);
                    if (running && isForMe(destination)) {
                        listener.accept(source, data);
                    }
                }
            } catch (IOException e) {
                // the line was closed
            }
        }, "MS/TP station " + getThisStation());
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void sendFrame(int destination, int source, byte[] data) throws IOException {
        byte[] frame = new byte[6 + data.length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xFF;
        frame[2] = (byte) destination;
        frame[3] = (byte) source;
        frame[4] = (byte) (data.length >> 8);
        frame[5] = (byte) data.length;
        System.arraycopy(data, 0, frame, 6, data.length);
        out.write(frame);
        out.flush();
    }

    /**
     * Stops handing on frames; the reader ends when its stream is closed.
     */
    public void terminate() {
        running = false;
    }
}
