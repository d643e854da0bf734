/*
 * Makes controller 1203 silent until the program marks it OFFLINE, allowing 45 s. It then lets the
 * controller answer again in finally and waits for it to be ONLINE.
 */
package blc.configurator;

import static blc.configurator.Gui.*;

import org.junit.jupiter.api.Test;

class OfflineTest {

    @Test
    void silentDeviceGoesOfflineAndComesBackOnItsNextIAm() throws Exception {
        connectIp();
        controllers.get(1203).setSilent(true);
        try {
            waitFor("1203 offline", () -> device(1203).getState() == Device.devStates.OFFLINE, 45);
        } finally {
            controllers.get(1203).setSilent(false);
        }
        waitFor("1203 online", () -> device(1203).getState() == Device.devStates.ONLINE);
    }
}
