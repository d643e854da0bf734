/*
 * Sends through the transport's network and parks each confirmed request's future in pending under
 * an invoke id from 0 to 255, until an answer with that id completes it. The sender of each I-Am
 * is recorded as a RemoteDevice before the listeners are told.
 */
package com.serotonin.bacnet4j;

import com.serotonin.bacnet4j.event.DeviceEventHandler;
import com.serotonin.bacnet4j.npdu.NPDU;
import com.serotonin.bacnet4j.obj.BACnetObject;
import com.serotonin.bacnet4j.service.VendorServiceKey;
import com.serotonin.bacnet4j.service.confirmed.ConfirmedRequestService;
import com.serotonin.bacnet4j.service.unconfirmed.IAmRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedPrivateTransferRequest;
import com.serotonin.bacnet4j.service.unconfirmed.UnconfirmedRequestService;
import com.serotonin.bacnet4j.transport.Transport;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.Sequence;
import com.serotonin.bacnet4j.type.constructed.ServicesSupported;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the bacnet4j library: this program's own device on a network. It sends requests,
 * matches answers to confirmed requests by invoke id, and tells the listeners of each I-Am and of
 * each private transfer whose vendor and service number have a definition in
 * vendorServiceRequestResolutions.
 */
public class LocalDevice {

    public static final Map<VendorServiceKey, SequenceDefinition> vendorServiceRequestResolutions = new ConcurrentHashMap<>();

    private final int instanceNumber;
    private final Transport transport;
    private final BACnetObject configuration = new BACnetObject();
    private final ServicesSupported servicesSupported = new ServicesSupported();
    private final DeviceEventHandler eventHandler = new DeviceEventHandler();
    private final Map<Integer, RemoteDevice> remoteDevices = new ConcurrentHashMap<>();
    private final Map<Integer, CompletableFuture<Serializable>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger invokeIds = new AtomicInteger();
    private volatile boolean initialized;

    public LocalDevice(int instanceNumber, Transport transport) {
        this.instanceNumber = instanceNumber;
        this.transport = transport;
    }

    public BACnetObject getConfiguration() {
        return configuration;
    }

    public ServicesSupported getServicesSupported() {
        return servicesSupported;
    }

    public DeviceEventHandler getEventHandler() {
        return eventHandler;
    }

    public void initialize() throws Exception {
        transport.getNetwork().initialize(this::received);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void terminate() {
        initialized = false;
        transport.getNetwork().terminate();
        eventHandler.terminate();
    }

    public void sendGlobalBroadcast(UnconfirmedRequestService request) {
        send((Address) null, request);
    }

    public void send(Address address, UnconfirmedRequestService request) {
        try {
            transport.getNetwork().send(new NPDU(null, address, -1, false, request));
        } catch (IOException e) {
            Logger.getLogger(LocalDevice.class.getName()).log(Level.WARNING, "not sent", e);
        }
    }

    /**
     * Sends without waiting; get() on the result waits for the answer.
     */
    public ServiceFuture send(Address address, ConfirmedRequestService request) {
        int invokeId = invokeIds.getAndIncrement() & 0xff;
        CompletableFuture<Serializable> answer = new CompletableFuture<>();
        pending.put(invokeId, answer);
        try {
            transport.getNetwork().send(new NPDU(null, address, invokeId, false, request));
        } catch (IOException e) {
            answer.completeExceptionally(e);
        }
        return new ServiceFuture(answer.whenComplete((result, error) -> pending.remove(invokeId, answer)));
    }

    public ServiceFuture send(RemoteDevice d, ConfirmedRequestService request) {
        return send(d.getAddress(), request);
    }

    private void received(NPDU npdu) {
        Serializable content = npdu.getContent();
        Address from = npdu.getSource();
        // Only answers, I-Am and private transfers are handled; other requests, such as a Who-Is
        // or a read of this device's properties, are dropped in this stub, unlike bacnet4j, whose
        // local device answers them.
        if (npdu.isAnswer()) {
            CompletableFuture<Serializable> answer = pending.get(npdu.getInvokeId());
            if (answer != null) {
                answer.complete(content);
            }
        } else if (content instanceof IAmRequest) {
            IAmRequest iAm = (IAmRequest) content;
            RemoteDevice d = remoteDevices.computeIfAbsent(iAm.getIAmDeviceIdentifier().getInstanceNumber(), i -> new RemoteDevice(i, from));
            d.setAddress(from);
            d.setVendorId(iAm.getVendorId());
            eventHandler.fire(listener -> listener.iAmReceived(d));
        } else if (content instanceof UnconfirmedPrivateTransferRequest) {
            UnconfirmedPrivateTransferRequest transfer = (UnconfirmedPrivateTransferRequest) content;
            SequenceDefinition definition = vendorServiceRequestResolutions.get(new VendorServiceKey(transfer.getVendorId(), transfer.getServiceNumber()));
            if (definition != null) {
                Sequence parameters = transfer.getServiceParameters(definition);
                eventHandler.fire(listener -> listener.privateTransferReceived(from, new UnsignedInteger(transfer.getVendorId()),
                        new UnsignedInteger(transfer.getServiceNumber()), parameters));
            }
        }
    }
}
