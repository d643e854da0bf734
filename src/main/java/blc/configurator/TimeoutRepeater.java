package blc.configurator;

import com.serotonin.bacnet4j.exception.BACnetException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that manages timers for timeout & repeat scheme.
 * The thread loops while started, but reacts to a timeout only while active.
 */

public class TimeoutRepeater implements Runnable{
    /**
     * TimeoutRepeater thread/timer
     */
    private static Thread timeoutRepeater = new Thread(new TimeoutRepeater());
    /**
     * Determines if timer is currently running
     */
    private static volatile boolean active;
    /**
     * Determines if timer thread has been started previously
     */
    private static volatile boolean started;
    /**
     * Time reference point
     */
    private static volatile long timer;
    /**
     * Timeout value in ms
     */
    private static volatile long timeout;


    /**
     * Initialise TimeoutRepeater
     *
     * @param t timeout value
     */
    public static void init(long t) {
        timer = System.currentTimeMillis();
        timeout = t;
        System.out.println("Timer INIT na " + timeout + " ms");
    }

    /**
     * Sets timeout value
     *
     * @param t timeout value
     */
    public static void setTimeout(long t) {
        timeout = t;
    }

    /**
     * Resets timer to current time
     */
    public static void reset() {
        timer = System.currentTimeMillis();
        System.out.println("Timer RESET");
        // Unlike stop(), this also re-arms the timeout.
        active = true;
    }

    /**
     * Return thread associated with TimeoutRepeater timer
     *
     * @return timer thread
     */
    public static Thread getTimer() {
        return timeoutRepeater;
    }

    /**
     * Starts timer
     */
    public static void start() {
        active = true;
        timer = System.currentTimeMillis();
        // A thread is made only on the first start(). Later calls just re-arm active and the
        // reference point, so the running loop is reused.
        if (!started && !timeoutRepeater.isAlive()) {
            timeoutRepeater = new Thread(new TimeoutRepeater());
            timeoutRepeater.start();
        }
        started = true;
        System.out.println("Timer START");
    }

    /**
     * Restarts (interrupt & start) the timer
     */
    public static void restart() {
        // The new thread is started without checking started. If started is false, its loop exits
        // at once.
        timeoutRepeater.interrupt();
        timeoutRepeater = new Thread(new TimeoutRepeater());
        timer = System.currentTimeMillis();
        timeoutRepeater.start();
        System.out.println("Timer RESTART");
    }

    /**
     * Stops timer
     */
    public static void stop() {
        // Only disarms the timeout. The loop keeps polling while started is true, so reset() or
        // start() resumes timeouts without a new thread.
        active = false;
        System.out.println("Timer STOP");
    }

    /**
     * Return the difference between timer reference point and current time
     *
     * @return timer value
     */
    public static long getTimerValue() {
        return System.currentTimeMillis() - timer;
    }

    /**
     * Return state of active variable
     *
     * @return state of active variable
     */
    public static boolean isActive() {
        return active;
    }


    @Override
    public void run() {
        int status = 0;
        // Busy-polls with no sleep. It ends only when setStarted(false) is called or this
        // timer thread is interrupted.
        while (started && !Thread.currentThread().isInterrupted()) {
            if (((System.currentTimeMillis() - timer) > timeout) && active) {
                System.out.println("TIMEOUT");
                // Moved before the loader call, so the next timeout counts from this one.
                timer = System.currentTimeMillis();
                Main.getController().putLog("Updating fail - TIMEOUT");
                try {
                    // If this throws, status keeps its previous value; it starts at 0, so a
                    // failure on the first timeout stops the timer.
                    status = Main.getController().getLoader().faultLoadingGoNext();
                } catch (InterruptedException e) {
                    Logger.getLogger(TimeoutRepeater.class.getName()).log(Level.SEVERE, null, e);
                } catch (BACnetException ex) {
                    Logger.getLogger(TimeoutRepeater.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(TimeoutRepeater.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Zero from the loader disarms the timer. Any other value leaves it armed for the
                // next item.
                if (status == 0) {
                    this.stop();
                }
            }
        }
        System.out.println("Wychodzę z TIMERA");
    }

    public static void setStarted(boolean started) {
        TimeoutRepeater.started = started;
    }
}
