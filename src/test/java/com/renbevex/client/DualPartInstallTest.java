/*
 * Drives one A/B install end to end under Robolectric and checks it through the engine log and the
 * slot folder. start() sets the settings, registers a DualPartService under IRBDualPartService's
 * name and creates ClientService. install() builds a zip, injects the engine events that ask for
 * the install and its progress screen, then creates the screen and the service the app starts. It
 * then hands every later service start to the same ClientService until the log holds a SCOMO
 * result. stop() destroys the service and clears the settings so they do not leak into other
 * tests.
 */
package com.renbevex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renbevex.app.Event;
import com.renbevex.client.dualpart.DualPartNotificationService;
import com.renbevex.client.ui.ScomoInstallProgress;
import com.renbevex.dualpart.service.DualPartService;
import com.renbevex.dualpart.service.lib.IRBDualPartService;
import com.renbevex.smm.SmmEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The A/B install through ClientService, with the device's update service stand-in registered. */
@RunWith(RobolectricTestRunner.class)
public class DualPartInstallTest {

    /**
     * Gives each test its own slot folder, log and zip, which are deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File slots;
    private File log;
    /**
     * Kept so install() can deliver later start intents to this same instance, and stop() can
     * destroy it.
     */
    private ServiceController<ClientService> client;

    @Before
    public void start() throws Exception {
        slots = tmp.newFolder("slots");
        log = tmp.newFile("swm-engine.log");
        // engineLog() reads this file, and install() polls it for the result line.
        System.setProperty("swm.engine.log", log.getPath());
        // DualPartService reads swm.dualpart.dir and swm.dualpart.rate in its constructor, so both
        // must be set before it is built below.
        System.setProperty("swm.dualpart.dir", slots.getPath());
        System.setProperty("swm.dualpart.rate", "100");
        // With "1" here getCurrentSlot() answers 1, so copy() writes slot_(1 - 1) = slot_0.img,
        // the file the first test compares with the payload.
        Files.write(new File(slots, "slot").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        ShadowServiceManager.addBinderService(IRBDualPartService.class.getName(), IRBDualPartService.class, new DualPartService(app));
        client = Robolectric.buildService(ClientService.class).create();
    }

    @After
    public void stop() {
        client.destroy();
        System.clearProperty("swm.engine.log");
        System.clearProperty("swm.dualpart.dir");
        System.clearProperty("swm.dualpart.rate");
    }

    @Test
    public void theInstallWritesThePayloadToTheInactiveSlotAndReportsProgressThenSuccess() throws Exception {
        byte[] payload = new byte[1500];   // 15 s at 100 bytes a second: the 10 s poll sees it running, then done
        // A fixed seed makes the payload bytes the same on every run.
        new Random(9).nextBytes(payload);
        String text = install(payload);
        // Requiring progress > 0 and success after it checks the order of the two lines, not just
        // that both appear.
        int progress = text.indexOf("D2B D2B_INSTALL_IN_PROGRESS");
        assertTrue(text, progress > 0 && text.indexOf("D2B D2B_SCOMO_RESULT_SUCCESS") > progress);
        assertArrayEquals(payload, Files.readAllBytes(new File(slots, "slot_0.img").toPath()));

        // DualPartService only reads the slot file and never writes it, so after the install the
        // active slot is still 1, which the reply is expected to name.
        SmmEngine.inject(new Event("B2D_DUAL_PART_CURRENT_PARTITION_REQ"));
        // Runs the injected request on the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engineLog(), engineLog().contains("D2B D2B_DUAL_PART_CURRENT_PARTITION_RES DMA_VAR_INSTALLED_PARTITION=1"));
    }

    @Test
    public void aPackageWithoutPayloadFails() throws Exception {
        // With no payload.bin in the package, the install is expected to end in a failed result.
        String text = install(null);
        assertTrue(text, text.contains("D2B D2B_SCOMO_RESULT_FAILED"));
    }

    /**
     * The engine asks for the install and its progress screen; plays the system's part (creates the
     * screen and the services it starts) until the notification service reports the result.
     */
    private String install(byte[] payload) throws Exception {
        File zip = tmp.newFile("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The properties always name 1500 bytes, which matches the payload the first test
            // passes in.
            put(out, "payload_properties.txt", "FILE_SIZE=1500\n".getBytes(StandardCharsets.UTF_8), true);
            if (payload != null) put(out, "payload.bin", payload, false);
        }
        SmmEngine.inject(SmmEngine.parse("B2D_SCOMO_INSTALL_COMP_REQUEST DMA_VAR_OTA_ZIP_FILE_PATH=\"" + zip + "\" DMA_VAR_INS_PHASE=1"));
        SmmEngine.inject(new Event("B2D_SCOMO_INSTALL_PROGRESS_UI"));
        // Lets the engine handle both events, so the progress screen and the notification service
        // have been started before they are popped below.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ScomoInstallProgress.class, shadowOf(app).getNextStartedActivity()).setup();
        Robolectric.buildService(DualPartNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for at most 60 s, stopping as soon as any D2B_SCOMO_RESULT_ line (success or
        // failure) is in the log.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !engineLog().contains("D2B_SCOMO_RESULT_"); ) {
            Intent start = shadowOf(app).getNextStartedService();
            // getNextStartedService() removes the intent it returns, so each start reaches
            // ClientService once. When none is queued, the loop sleeps 100 ms and checks again.
            if (start != null) client.withIntent(start).startCommand(0, 1);
            else Thread.sleep(100);
        }
        return engineLog();
    }

    /** An entry deflated, or stored as an A/B package's payload is; its sizes in its local header. */
    private static void put(ZipOutputStream out, String name, byte[] data, boolean deflated) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // For a STORED entry, ZipOutputStream requires size and CRC before putNextEntry. Setting
        // them for a deflated entry too puts the sizes in the local header.
        entry.setMethod(deflated ? ZipEntry.DEFLATED : ZipEntry.STORED);
        entry.setSize(data.length);
        if (deflated) {
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);   // as ZipOutputStream deflates
            deflater.setInput(data);
            deflater.finish();
            // The declared compressed size must equal what ZipOutputStream actually writes, or
            // closeEntry throws, hence the same level and raw deflate. The extra 64 bytes let
            // incompressible input finish in one deflate call.
            entry.setCompressedSize(deflater.deflate(new byte[data.length + 64]));
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    private String engineLog() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }
}
