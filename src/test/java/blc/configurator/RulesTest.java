/*
 * Checks the program's rules directly, without the window where possible: binding source strings,
 * the firmware needed for wink, flash state texts, version reads, firmware segmenting and timer
 * restarts. Two tests use the connected controllers, one for version reads and one for the update
 * alert shown to old firmware.
 */
package blc.configurator;

import static blc.configurator.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class RulesTest {

    /**
     * A controller created here, separate from the window's, so its checks can be called directly.
     */
    private final FXMLDocumentController controller = new FXMLDocumentController();

    private static Device withFirmware(String revision) {
        Device d = new Device();
        d.setFirmwareRevision(revision);
        return d;
    }

    @Test
    void bindingSourceTakesBinaryAndScheduleObjectsOfAnotherDevice() {
        // Device 1201 is the one being programmed, so sources on 1201 are refused.
        Binding.setBlcToProgram(new Device(1201, "", "", "", "", ""));
        for (String valid : new String[]{"1200.BV5", "1200.bi0", "4194303.BO4194303", "1200.SCH7"}) {
            assertTrue(controller.checkSrcString(valid, null), valid);
        }
        // Refused cases cover a missing device, a non-numeric device, a device or instance above
        // 4194303, an analog type, a missing instance, SC in place of SCH, and an object on the
        // programmed device itself.
        for (String invalid : new String[]{"BV5", ".BV5", "x.BV5", "4194304.BV5", "1200.AV5", "1200.BV", "1200.BV4194304", "1200.SC5", "1201.BV5"}) {
            assertFalse(controller.checkSrcString(invalid, null), invalid);
        }
        // With a row, the checked text is also stored, trimmed and upper-cased. With null, only
        // the check is made.
        BindData row = new BindData(1);
        assertTrue(controller.checkSrcString(" 1200.sch7 ", row));
        assertEquals("1200.SCH7", row.getSrcObjStr().get());
    }

    @Test
    void winkNeedsFirmware16OrLater() {
        // Firmware 1.6 or later is needed, and unreadable or empty revisions give false.
        assertTrue(controller.isReadyForWink(withFirmware("R1.6.2")));
        assertTrue(controller.isReadyForWink(withFirmware("R2.0.0")));
        assertFalse(controller.isReadyForWink(withFirmware("R1.5.9")));
        assertFalse(controller.isReadyForWink(withFirmware("Rx.y.z")));
        assertFalse(controller.isReadyForWink(withFirmware("")));
    }

    @Test
    void flashStateComesFromEitherStateTextFormat() {
        Device d = new Device();
        // From the three-item text, the middle entry is taken with version 0. From the two-item
        // text, the first entry is taken with version 1.
        d.setFlashMemory("[Save now, Saved, Auto save]");
        assertEquals("Saved", d.getFlashMemory());
        assertEquals(0, d.getFlashMemoryVersion());
        d.setFlashMemory("[Not saved, Save]");
        assertEquals("Not saved", d.getFlashMemory());
        assertEquals(1, d.getFlashMemoryVersion());
    }

    @Test
    void versionNumbersReadOnlyFromFirmware13() throws Exception {
        connectIp();
        // 1201 gives 0. A copy of 1203 gives -2 with revision R1.2.0 and -1 with R1.1.0, and the
        // revision is set only on the copy.
        assertEquals(0, new Device(device(1201).getRemoteDevice()).readVersionNumbers());
        Device old = new Device(device(1203).getRemoteDevice());
        old.setFirmwareRevision("R1.2.0");
        assertEquals(-2, old.readVersionNumbers());
        old.setFirmwareRevision("R1.1.0");
        assertEquals(-1, old.readVersionNumbers());
    }

    @Test
    void firmwareIsCutInto256ByteSegmentsWithTheRestLast() throws Exception {
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        FirmwareLoader loader = new FirmwareLoader();
        loader.setBis(new BufferedInputStream(new ByteArrayInputStream(image)));
        loader.setfSize(1000);
        // 1000 bytes make ceil(1000 / 256) = 4 segments numbered from 1. Segment 1 holds bytes 0
        // to 255, and segment 4 holds the last 232 bytes, 768 to 999.
        loader.loadFromFile(1000);
        assertEquals(4, loader.getfSegments());
        assertArrayEquals(Arrays.copyOfRange(image, 0, 256), loader.getSegmentFromFile(1));
        assertArrayEquals(Arrays.copyOfRange(image, 768, 1000), loader.getSegmentFromFile(4));
        // 512 bytes divide evenly into two full 256-byte segments.
        loader.setfSize(512);
        assertEquals(2, loader.getfSegments());
        assertEquals(256, loader.getSegmentFromFile(2).length);
    }

    @Test
    void oldFirmwareAsksForAnUpdateBeforeBindingsOrSmartSwitching() throws Exception {
        connectIp();
        select("BACnetTable", 1203);
        click("program_button");
        click("bindRefresh_button");
        // 1203 runs R1.2.0, so both the bindings view and the smart switching view ask for an
        // update.
        String update = "Firmware update for device 1203 (BLC-24) is required.\n\nWarning: Update will restore factory settings.";
        waitFor("the bindings alert", () -> alerts().contains(update));
        closeAlerts();
        click("bacnetView_button");
        select("BACnetTable", 1203);
        click("programing_button");
        click("smpgDownload_button");
        waitFor("the smart switching alert", () -> alerts().contains(update) && !node("smpgDownload_button").isDisabled());
        closeAlerts();
        click("bacnetView_button");
    }

    @Test
    void restartEndsEachTimersRunningThread() throws Exception {
        BindTimer.init(60000);
        BindTimer.start();
        assertRestartEndsOldThread(BindTimer::getTimer, BindTimer::restart, BindTimer::stop);
        IamDiscoverTimer.init(60000);
        IamDiscoverTimer.start();
        assertRestartEndsOldThread(IamDiscoverTimer::getTimer, IamDiscoverTimer::restart, IamDiscoverTimer::stop);
        SmarPGTimer.init(60000);
        SmarPGTimer.start();
        assertRestartEndsOldThread(SmarPGTimer::getTimer, SmarPGTimer::restart, SmarPGTimer::stop);
        TimeoutRepeater.init(60000);
        TimeoutRepeater.start();
        assertRestartEndsOldThread(TimeoutRepeater::getTimer, TimeoutRepeater::restart, () -> {
            TimeoutRepeater.stop();
            TimeoutRepeater.setStarted(false);
        });
    }

    private static void assertRestartEndsOldThread(Supplier<Thread> timer, Runnable restart, Runnable stop) throws Exception {
        Thread old = timer.get();
        restart.run();
        // The old thread's state is read before the current timer is stopped and joined, so no
        // timer thread is left running even when the assertion fails.
        old.join(2000);
        boolean oldAlive = old.isAlive();
        Thread current = timer.get();
        stop.run();
        current.join(2000);
        assertFalse(oldAlive);
    }
}
