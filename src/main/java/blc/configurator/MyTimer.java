/*
 * Tracks the milliseconds since start or reset for one instance, read through getTimerValue. The
 * thread it starts runs a separate MyTimer whose run is empty, so that thread ends at once and the
 * timing lives only in this instance's fields.
 */
package blc.configurator;

public class MyTimer implements Runnable{

    public Thread timer;
    public boolean active;
    public long currTime;
    public long timeout;
    public boolean created;

    public void reset() {

        this.currTime = System.currentTimeMillis();
    }

    public Thread getTimer() {
        return timer;
    }

    /**
     * A new thread is created only when created is false, as after stop; calling start twice
     * without it throws, because a Thread cannot be started twice.
     */
    public void start(long t) {
        if (!created) {
            timer = new Thread(new MyTimer());
            created = true;
            timeout = t;
        }
        active = true;
        currTime = System.currentTimeMillis();
        timer.start();

    }

    public void restart() {
        timer.interrupt();
        created = false;
        timer = new Thread(new MyTimer());
        currTime = System.currentTimeMillis();
        timer.start();
    }

    public void stop() {
        active = false;
        created = false;
        timer.interrupt();
    }

    public long getTimerValue() {
        return System.currentTimeMillis() - currTime;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void run() {

    }


}//end of class
