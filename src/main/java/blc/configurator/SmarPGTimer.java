package blc.configurator;

/**
 * One shared timeout with three repeats. All state is static, and an instance serves only as the
 * thread body.
 */
public class SmarPGTimer implements Runnable {
    private static Thread timeoutThread;
    /**
     * Determines if timer is currently running
     */
    private static volatile boolean active;
    /**
     * Time reference point
     */
    private static volatile long timer;
    /**
     * Timeout value in ms
     */
    private static long timeout;
    /**
     * Determines weather timeout Timer has been initialised
     */
    private static boolean init;
    /**
     * Specifies current location in repeat cycle
     */
    private static int repNum;
    /**
     * Specifies number of repeats
     */
    private static final int maxRep = 3;

    /**
     * Initialise timer
     *
     * @param t timeout value
     */
    public static void init(long t) {
        // The thread is created but not started; start() must follow. A Thread can be started
        // once, so a second start() on it throws IllegalThreadStateException; restart() builds a
        // fresh one.
        timeoutThread = new Thread(new SmarPGTimer());
        timer = System.currentTimeMillis();
        timeout = t;
        init = true;
        // Counts down from 3, so three expiries trigger repeats and the fourth calls
        // SmartProgramming.timeout().
        repNum = maxRep;
        System.out.println("BindTimer - init");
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
    }

    /**
     * Resets repNum value to initial
     */
    public static void resetRep() {
        repNum = maxRep;
    }

    /**
     * Return thread associated with this timer
     *
     * @return timer thread
     */
    public static Thread getTimer() {
        return timeoutThread;
    }

    /**
     * Starts timer
     */
    public static void start() {
        active = true;
        timer = System.currentTimeMillis();
        timeoutThread.start();
        System.out.println("Timer START");
        System.out.println("Timeout = " + timeout + " active = " + active + " isInterupt = " + timeoutThread.isInterrupted());
    }

    /**
     * Restarts (interrupt & start) the timer
     */
    public static void restart() {
        timeoutThread.interrupt();
        repNum = maxRep;
        timeoutThread = new Thread(new SmarPGTimer());
        timer = System.currentTimeMillis();
        timeoutThread.start();
        System.out.println("Timer RESTART");
    }

    /**
     * Stops timer
     */
    public static void stop() {
        active = false;
        init = false;
        timeoutThread.interrupt();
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

    public static boolean isInit() {
        return init;
    }

    @Override
    public void run() {
        // Busy-polls with no sleep. It ends when stop() clears active or this timer thread
        // is interrupted.
        while (active && !Thread.currentThread().isInterrupted()) {
            if ((System.currentTimeMillis() - timer) > timeout) {
                if (repNum == 0) {
                    System.out.println("TIMEOUT");
                    // Moved before the callback, so the interval is measured from the final
                    // expiry.
                    timer = System.currentTimeMillis();
                    SmartProgramming.timeout();
                    init = false;
                    this.stop();
                }
                else {
                    System.out.println("TIMEOUT REP " + repNum);
                    repNum--;
                    // Only the downloading and uploading states send a repeat; in any other state
                    // an expiry just uses up one count.
                    if (SmartProgramming.getStatus() == SmartProgramming.ProgrammingStatus.DOWNLOADING) {
                        SmartProgramming.repeatDownloadReq();
                    }
                    if (SmartProgramming.getStatus() == SmartProgramming.ProgrammingStatus.UPLOADING) {
                        SmartProgramming.repeatUpload();
                    }
                }
            }
        }
        System.out.println("Wychodzę z TIMERA");
    }
}
