/*
 * One-shot static timer: once the set time passes without a reset, it asks the application device,
 * on the JavaFX thread, to read properties from devices, then stops itself. init creates the
 * worker thread and sets the timeout, start runs it, and reset pushes the deadline back. A Thread
 * can be started only once, so init or restart must come before each new start.
 */
package blc.configurator;

import javafx.application.Platform;

public class IamDiscoverTimer implements Runnable {

    private static Thread timeoutThread;
    private static volatile boolean active;
    private static volatile long timer;
    private static long timeout;
    private static boolean init;

    public static void init(long t) {
        timeoutThread = new Thread(new IamDiscoverTimer());
        timer = System.currentTimeMillis();
        timeout = t;
        init = true;
        System.out.println("BindTimer - init");

    }

    public static void setTimeout(long t) {
        timeout = t;
    }


    public static void reset() {
        timer = System.currentTimeMillis();
        System.out.println("Timer RESET");
    }

    public static Thread getTimer() {
        return timeoutThread;
    }

    public static void start() {

        active = true;
        timer = System.currentTimeMillis();
        timeoutThread.start();
        System.out.println("Timer START");
        System.out.println("Timeout = " + timeout + " active = " + active + " isInterupt = " + timeoutThread.isInterrupted());


    }

    /**
     * The new thread keeps running only while active is still true; after stop it exits at once.
     */
    public static void restart() {
        timeoutThread.interrupt();
        timeoutThread = new Thread(new IamDiscoverTimer());
        timer = System.currentTimeMillis();
        timeoutThread.start();
        System.out.println("Timer RESTART");
    }

    public static void stop() {
        active = false;
        init = false;
        timeoutThread.interrupt();
        System.out.println("Timer STOP");
    }

    public static long getTimerValue() {
        return (System.currentTimeMillis() - timer);
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isInit() {

        return init;
    }


    @Override
    public void run() {

        // Polls without sleeping until stopped or interrupted. The first overrun schedules the
        // read and calls stop, which clears active and interrupts this thread, so the loop ends
        // after firing once.
        while (active && !Thread.currentThread().isInterrupted()) {

            if ((System.currentTimeMillis() - timer) > timeout) {
                System.out.println("TIMEOUT");
                timer = System.currentTimeMillis();
                Platform.runLater(() -> {


                    Main.getController().getAppDevice().readPropertiesFromDevices();


                });
                init = false;
                stop();


            }

        }

        System.out.println("Wychodzę z TIMERA");
    }


}//end of class
