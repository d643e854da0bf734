/*
 * A single watchdog timer kept entirely in static fields, so the whole program shares one. init
 * creates the thread and sets the timeout; start marks it active and launches the thread. The
 * thread checks the time elapsed since the last reset and, past the timeout, calls
 * Binding.timeout() and stops itself. reset pushes the deadline back; for example, with a 5000 ms
 * timeout, a reset 3000 ms after start moves expiry to 8000 ms.
 */
package blc.configurator;

public class BindTimer implements Runnable {
    private static Thread timeoutThread;
    private static volatile boolean active;
    private static volatile long timer;
    private static volatile long timeout;

    public static void init(long t) {
        timeoutThread = new Thread(new BindTimer());
        timer = System.currentTimeMillis();
        timeout = t;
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
        // A Java Thread can be started only once, so calling start again after stop needs a fresh
        // thread from init or restart first.
        timeoutThread.start();
        System.out.println("Timer START");
        System.out.println("Timeout = " + timeout + " active = " + active + " isInterupt = " + timeoutThread.isInterrupted());
    }
    
    /**
     * Interrupting ends the current loop, and a new thread then runs BindTimer.
     */
    public static void restart() {
        timeoutThread.interrupt();
        // The new thread does not set active, so it keeps running only if active is still true,
        // for example not after stop.
        timeoutThread = new Thread(new BindTimer());
        timer = System.currentTimeMillis();
        timeoutThread.start();
        System.out.println("Timer RESTART");
    }
    
    public static void stop() {
        active = false;
        timeoutThread.interrupt();
        System.out.println("Timer STOP");
    }
    public static long getTimerValue() {
        return System.currentTimeMillis()-timer;
    }
    public static boolean isActive() {
        return active;
    }
    
    @Override
    public void run() {

        // Checks the elapsed time continuously until stop clears active or this thread is
        // interrupted.
        while(active && !Thread.currentThread().isInterrupted()) { 
            if (System.currentTimeMillis()-timer > timeout) {
                System.out.println("TIMEOUT");
                // Resetting before the callback keeps getTimerValue near zero once the timeout has
                // fired.
                timer = System.currentTimeMillis();
                Binding.timeout();
                // stop clears active and interrupts this thread, so each run fires the timeout at
                // most once.
                stop();
            }
        }
        System.out.println("Wychodzę z TIMERA");
    }
}
