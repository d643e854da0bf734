package com.serotonin.bacnet4j.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the bacnet4j library: calls the listeners one event after another on a thread of
 * its own, so a listener may wait for an answer from the network. A listener's exception goes to
 * its listenerException.
 */
public class DeviceEventHandler {

    private final List<DeviceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BACnet events");
        t.setDaemon(true);
        return t;
    });

    public void addListener(DeviceEventListener listener) {
        listeners.add(listener);
    }

    public void fire(Consumer<DeviceEventListener> event) {
        dispatcher.execute(() -> {
            for (DeviceEventListener listener : listeners) {
                try {
                    event.accept(listener);
                } catch (RuntimeException e) {
                    listener.listenerException(e);
                }
            }
        });
    }

    public void terminate() {
        dispatcher.shutdown();
    }
}
