/*
 * readObjectList takes a Device and starts a new thread running an empty Runnable.
 */
package blc.configurator;

public class BLCUtils {
    
    void readObjectList(final Device dev) {
        new Thread (new Runnable() {
            
            @Override
            public void run() {
            }
        }).start();
    }
}
