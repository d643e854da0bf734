package com.serotonin.bacnet4j.npdu;

import com.serotonin.bacnet4j.type.constructed.Address;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the bacnet4j library: one message on a network, with its addressing and its
 * content, a request or the answer to a confirmed request. On the wire it is Java serialization.
 */
public class NPDU implements Serializable {

    private Address source;
    private final Address destination;
    private final int invokeId;
    private final boolean answer;
    private final Serializable content;

    /**
     * A null source is filled in by the receiving network with the sender's address; a null
     * destination is a global broadcast. invokeId is -1 for an unconfirmed request.
     */
    public NPDU(Address source, Address destination, int invokeId, boolean answer, Serializable content) {
        this.source = source;
        this.destination = destination;
        this.invokeId = invokeId;
        this.answer = answer;
        this.content = content;
    }

    public Address getSource() {
        return source;
    }

    public void setSource(Address source) {
        this.source = source;
    }

    public Address getDestination() {
        return destination;
    }

    public int getInvokeId() {
        return invokeId;
    }

    public boolean isAnswer() {
        return answer;
    }

    public Serializable getContent() {
        return content;
    }

    public byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        return bytes.toByteArray();
    }

    public static NPDU decode(byte[] data, int length) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, 0, length))) {
            return (NPDU) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("not a message", e);
        }
    }
}
