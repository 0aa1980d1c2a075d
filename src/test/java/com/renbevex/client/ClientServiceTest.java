/*
 * Runs ClientService under Robolectric while SmmEngine writes what it receives to a temp log file
 * named by the swm.engine.log property. SmmEngine.inject feeds a B2D event in, and the reply
 * appears only after the main looper is idled. Results are checked through D2B lines in the log
 * and through notifications, started activities or services, and broadcasts recorded by
 * Robolectric's shadows. engineLog() rereads the whole file each time, so each check sees
 * everything logged since start(). Tests that do not idle the looper poll the log with a deadline
 * instead.
 */
package com.renbevex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalrafen.infotainment.da.proxy.service.SWMClientService;
import com.dalrafen.infotainment.da.proxy.swmclient.SwmcDilEventReciever;
import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.client.descmo.DescmoEventHandler;
import com.renbevex.client.ui.ScomoInstallInterrupted;
import com.renbevex.smm.SmmEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File log;
    private ServiceController<ClientService> service;

    @Before
    public void start() throws Exception {
        log = File.createTempFile("swm-engine", ".log");
        // Set before the service is created; stop() clears it and deletes the file.
        System.setProperty("swm.engine.log", log.getPath());
        service = Robolectric.buildService(ClientService.class).create();
    }

    @After
    public void stop() {
        service.destroy();
        System.clearProperty("swm.engine.log");
        log.delete();
    }

    private void idle() {
        // Runs every task queued on the main looper, which is where injected events get handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String engineLog() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aB2dEventReachesItsGenericHandlerWhoseReplyReachesTheEngine() throws Exception {
        SmmEngine.inject(new Event("B2D_SCOMO_GENERIC_SCOUT_REQUEST"));
        // Before idling, the reply is absent, which shows that inject() only queues the handling.
        assertFalse(engineLog().contains("D2B_SCOMO_SCOUT_RESULT"));
        idle();
        // The log is passed as the failure message, so a failed run shows what the engine actually
        // received.
        assertTrue(engineLog(), engineLog().contains("D2B D2B_SCOMO_SCOUT_RESULT DMA_VAR_SCOMO_SCOUT_COMP_RESULT=0"));
    }

    @Test
    public void aStartIntentHandsItsEventAndFlagsToTheEngine() throws Exception {
        // deviceBooted is expected to be logged as a FLAG and the event to be decoded from
        // serviceStartMsg, while startServiceFromSmmReceive is not logged.
        Intent start = new Intent(app, ClientService.class).putExtra("deviceBooted", true)
                .putExtra("startServiceFromSmmReceive", true)
                .putExtra("serviceStartMsg", new Event("D2B_STS_POWERED").addVar(new EventVar("N", 3)).toByteArray());
        service.withIntent(start).startCommand(0, 1);
        String text = engineLog();
        assertTrue(text, text.contains("FLAG deviceBooted") && text.contains("D2B D2B_STS_POWERED N=3"));
        assertFalse(text.contains("FLAG startServiceFromSmmReceive"));
    }

    @Test
    public void aNotificationHandlerPostsItsNotificationOnTheClientChannel() {
        SmmEngine.inject(new Event("B2D_DP_PROCESSING_UPDATE_UI"));
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification posted = null;
        // Other notifications may be posted too, so the one wanted is found by its title.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (app.getString(R.string.processing_update).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) posted = n;
        }
        assertNotNull(posted);
        // The notification must use the channel id from resources, and that channel must already
        // exist in the manager.
        assertEquals(app.getString(R.string.notif_channel_id), posted.getChannelId());
        assertNotNull(nm.getNotificationChannel(posted.getChannelId()));
    }

    @Test
    public void aRebootRequestNotificationGetsItsTitle() {
        SmmEngine.inject(new Event("B2D_SCOMO_REBOOT_REQUEST"));
        idle();
        boolean found = false;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            found |= app.getString(R.string.dualpart_notif_force_reboot_req_title).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(found);
    }

    @Test
    public void aScreenIsStartedWithItsEvent() throws Exception {
        // The screen gets the event back as bytes in its eventMsg extra, so DMA_VAR_DP_SIZE=42
        // must survive the round trip.
        SmmEngine.inject(new Event("B2D_SCOMO_INS_CANCELED_UI").addVar(new EventVar("DMA_VAR_DP_SIZE", 42)));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScomoInstallInterrupted.class.getName(), started.getComponent().getClassName());
        Event ev = new Event(started.getByteArrayExtra("eventMsg"));
        assertEquals("B2D_SCOMO_INS_CANCELED_UI", ev.getName());
        assertEquals(42, ev.getVarValue("DMA_VAR_DP_SIZE"));
    }

    @Test
    public void theDilBroadcastReachesSwmcDilEventReciever() {
        // SWMClientService is created first so its receiver is in place when the broadcast is
        // sent; the progress is read from the companion after the service is destroyed.
        ServiceController<SWMClientService> swm = Robolectric.buildService(SWMClientService.class).create();
        SmmEngine.inject(new Event("B2D_SCOMO_DL_PROGRESS").addVar(new EventVar("DMA_VAR_DL_PROGRESS", 37)));
        idle();
        swm.destroy();
        assertEquals(37, SwmcDilEventReciever.Companion.getDownloadProgressPercentage());
    }

    @Test
    public void anEcuRequestGetsOneAnswerOnly() throws Exception {
        SmmEngine.inject(new Event("B2D_ECU_READY_TO_SYNC"));
        idle();
        Intent dil = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last matching broadcast; it must name the ECU event.
            if (ClientService.SWMC_DIL_EVENT_ACTION.equals(i.getAction())) dil = i;
        }
        assertEquals("B2D_ECU_READY_TO_SYNC", dil.getStringExtra("event_name"));
        assertFalse(app.getResources().getBoolean(R.bool.isJsystem));
        // With isJsystem false, only the broadcast answers the ECU event, and no D2B_ECU_STARTED
        // reply may come from the Java handler.
        assertFalse("the Java ECU handler answered too", engineLog().contains("D2B_ECU_STARTED"));
    }

    @Test
    public void theUserSwitchMovesDescmoBetweenItsScreenAndItsNoUiHandler() throws Exception {
        Event get = new Event("B2D_DESCMO_GET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "Unknown"));
        // setPackage limits the broadcast to this app. For a user who is not primary, the DESCMO
        // request must start no screen and answer through a started service that carries
        // D2B_DESCMO_RESULT.
        app.sendBroadcast(new Intent("com.renbevex.swmc.current_user_is_not_primary_user").setPackage(app.getPackageName()));
        idle();
        SmmEngine.inject(get);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent reply = shadowOf(app).getNextStartedService();
        assertEquals("D2B_DESCMO_RESULT", new Event(reply.getByteArrayExtra("serviceStartMsg")).getName());

        // Switching back to the primary user first starts the home screen, and after that the same
        // request opens DescmoEventHandler.
        app.sendBroadcast(new Intent("com.renbevex.swmc.current_user_is_primary_user").setPackage(app.getPackageName()));
        idle();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        SmmEngine.inject(get);
        idle();
        assertEquals(DescmoEventHandler.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGetResultAboveTheInMemoryLimitWithoutTheScreenIsDeliveredAsAFileInTheAppsStorage() throws Exception {
        app.sendBroadcast(new Intent("com.renbevex.swmc.current_user_is_not_primary_user").setPackage(app.getPackageName()));
        idle();
        // 200 × 1024 = 204800 characters of '7' push the returned settings over the in-memory
        // limit, so the reply must carry the path of a file in filesDir that is larger than 200
        // KiB.
        char[] length = new char[200 * 1024];
        Arrays.fill(length, '7');
        SmmEngine.inject(new Event("B2D_DESCMO_GET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "Ring"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_PROPS", "<p><property rb_name='RingLength' rb_value='" + new String(length) + "'/></p>")));
        idle();
        Event reply = new Event(shadowOf(app).getNextStartedService().getByteArrayExtra("serviceStartMsg"));
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        File file = new File(new String(reply.getVarStrValue("VAR_DESCMO_RETURNED_SETTINGS_URI")));
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertTrue(file.length() > 200 * 1024);
    }

    @Test
    public void aPushBroadcastReachesRBFcmReceiverThroughTheManifestAndTheEngine() throws Exception {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");   // held by the push service, the sender
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("DMA_VAR_CANCEL_TYPE", 2));
        idle();
        // The receiver answers by starting a service instead of calling the engine itself, so the
        // test passes that intent to the controller; the cancel type 2 must then appear in the
        // log.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(engineLog(), engineLog().contains("D2B D2B_NET_NOTIFICATION DMA_VAR_CANCEL_TYPE=2"));
    }

    @Test
    public void theUpdateCheckGetsTheClientKeysOfTheSampleKeystore() throws Exception {
        service.get().sendEvent(new Event("SwmClient.ENABLE_PERIODIC_CHECK_FOR_UPDATES"));
        // Nothing idles the main looper here, so the log is polled for up to 10 s in 20 ms steps.
        for (long end = System.currentTimeMillis() + 10_000; !engineLog().contains("TLS client keys") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(engineLog(), engineLog().contains("TLS client keys: client (CN=Sample Client)"));
    }

    @Test
    public void theUpdateCheckReportsTheInstalledNonSystemPackagesWithTheirVersions() throws Exception {
        // Maps has no flags and Settings carries FLAG_SYSTEM, so only Maps may be reported. Its
        // version is logged as the version name, a dot and the version code: "2.1" and 21 give
        // 2.1.21.
        shadowOf(app.getPackageManager()).installPackage(installed("com.example.maps", "Maps", "2.1", 0));
        shadowOf(app.getPackageManager()).installPackage(installed("com.example.settings", "Settings", "9", ApplicationInfo.FLAG_SYSTEM));
        service.get().sendEvent(new Event("SwmClient.ENABLE_PERIODIC_CHECK_FOR_UPDATES"));
        // the engine looks for its campaign once the inventory is read
        for (long end = System.currentTimeMillis() + 10_000; !engineLog().contains("CAMPAIGN") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        String text = engineLog();
        // The app's own package is reported too, with its label and version.
        assertTrue(text, text.contains("INVENTORY com.dalrafen.infotainment.da.proxy Smarplay Pro Sync 1.0.1"));
        assertTrue(text, text.contains("INVENTORY com.example.maps Maps 2.1.21"));
        assertFalse(text, text.contains("com.example.settings"));
    }

    private static PackageInfo installed(String name, String label, String versionName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = versionName;
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void aLocateRequestIsAnsweredFromThePositionAndFixTimeSettings() throws Exception {
        // With no location configured, a request with a 5 s timeout must be rejected.
        Event longer = new Event("B2D_LOCATE_REQUEST").addVar(new EventVar("DMA_VAR_TIMEOUT_SEC", 5));
        SmmEngine.inject(longer);
        idle();
        assertTrue(engineLog(), engineLog().contains("D2B D2B_LOCATE_REJECT"));

        // A fixed position and a 1 s fix time are set, so requests can now be answered.
        System.setProperty("swm.engine.location", "48.1374,11.5755");
        System.setProperty("swm.engine.location.seconds", "1");
        try {
            SmmEngine.inject(new Event("B2D_LOCATE_REQUEST").addVar(new EventVar("DMA_VAR_TIMEOUT_SEC", 1)));
            SmmEngine.inject(longer);
            idle();
            // Polls up to 50 × 100 ms = 5 s for a result line.
            for (int i = 0; i < 50 && !engineLog().contains("D2B_LOCATE_RESULT"); i++) Thread.sleep(100);
            String text = engineLog();
            assertTrue(text, text.contains("D2B D2B_LOCATE_RESULT DMA_VAR_LOCATE_RESULT=\"48.1374,11.5755\""));
            // Three parts mean two LOCATE lines in total: the earlier reject and one result, so
            // the two new requests add only one answer between them.
            assertEquals(text, 3, text.split("D2B D2B_LOCATE_").length);
        } finally {
            System.clearProperty("swm.engine.location");
            System.clearProperty("swm.engine.location.seconds");
        }
    }

    @Test
    public void aTokenStaysTheSameUntilItsSessionTypeExpires() throws Exception {
        // The same session-type-2 request is sent twice and must get the same token. A
        // notification with type 0 for that session type comes next, and after it the third
        // request must get a different token. The regex captures each returned token in order.
        Event request = new Event("B2D_ETP_TOKEN_REQUEST").addVar(new EventVar("DMA_VAR_ETP_SESSION_TYPE", 2));
        SmmEngine.inject(request);
        SmmEngine.inject(request);
        SmmEngine.inject(new Event("B2D_ETP_TOKEN_NOTIFICATION").addVar(new EventVar("DMA_VAR_ETP_SESSION_TYPE", 2))
                .addVar(new EventVar("DMA_VAR_ETP_NOTIFICATION_TYPE", 0)));
        SmmEngine.inject(request);
        idle();
        Matcher m = Pattern.compile("D2B D2B_ETP_TOKEN_RESPONSE DMA_VAR_ETP_RESULT=0 DMA_VAR_ETP_TOKEN=(\\S+) DMA_VAR_ETP_SESSION_TYPE=2").matcher(engineLog());
        List<String> tokens = new ArrayList<>();
        while (m.find()) tokens.add(m.group(1));
        assertEquals(engineLog(), 3, tokens.size());
        assertEquals(tokens.get(0), tokens.get(1));
        assertNotEquals(tokens.get(1), tokens.get(2));
    }
}
