/*
 * Runs DescmoEventHandler screens under Robolectric with a serialized Event in the "eventMsg"
 * extra. Each test reads the screen's answer from the "serviceStartMsg" extra of the next service
 * it started. The tests cover a Bluetooth get and set, a result too large for memory, correlators
 * when screens overlap, and overlapping rings that must restore the music volume.
 */
package com.renbevex.client.descmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.swm_common.DmcDeviceAdminReceiver;
import com.renbevex.swm_common.descmo.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DescmoEventHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void adminRightsAndTheManifestsPermissionsHeld() throws Exception {
        // Makes DmcDeviceAdminReceiver the active device admin, which the tests that call this
        // helper need before sending a request.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DmcDeviceAdminReceiver.class));
        // the system grants at install what the manifest requests (BLUETOOTH is a normal permission)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void aBluetoothStatusRequestIsAnsweredWithItsCorrelatorOnceAdminRightsAndTheManifestsPermissionsAreHeld() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        // Asks for BluetoothStatus as a management unit with correlator 77. The reply must carry
        // 77 back.
        Event get = new Event("B2D_DESCMO_GET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "BluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT", 1))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_CORRELATOR_ID", 77));
        Robolectric.buildActivity(DescmoEventHandler.class,
                new Intent(app, DescmoEventHandler.class).putExtra("eventMsg", get.toByteArray())).setup();

        Event reply = reply();
        assertEquals("D2B_DESCMO_RESULT", reply.getName());
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        // The returned properties are read as text and only checked for the StateEnabled property.
        assertTrue(new String(reply.getVarStrValue("VAR_DESCMO_RETURNED_PROPS")).contains("StateEnabled"));
        assertEquals(77, reply.getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
    }

    @Test
    public void turningBluetoothOffIsReportedOnceTheAdapterAnnouncesOffAndNotWhileItIsTurningOff() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starts with the adapter on, so the request to disable it changes the state.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Event set = new Event("B2D_DESCMO_SET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "BluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_METHOD", "setBluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_PROPS", "<p><property rb_name='StateEnabled' rb_value='disabled'/></p>"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT", 1))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_CORRELATOR_ID", 78));
        Robolectric.buildActivity(DescmoEventHandler.class,
                new Intent(app, DescmoEventHandler.class).putExtra("eventMsg", set.toByteArray())).setup();
        // The adapter is already off after setup, but the reply is expected only after the
        // broadcast below.
        assertFalse(adapter.isEnabled());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(getMainLooper()).idle();
        // Null here means nothing was started since setup, so neither the set call nor the
        // TURNING_OFF broadcast sent a reply.
        assertNull(shadowOf(app).getNextStartedService());
        // Only the final STATE_OFF broadcast should produce the reply, with correlator 78.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();
        Event reply = reply();
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        assertEquals(78, reply.getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
    }

    /**
     * Returns the controller so a test can end the screen later with destroy().
     */
    private ActivityController<DescmoEventHandler> get(String feature, String props, int correlator) throws Exception {
        Event get = new Event("B2D_DESCMO_GET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", feature))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_PROPS", props))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT", 1))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_CORRELATOR_ID", correlator));
        return Robolectric.buildActivity(DescmoEventHandler.class,
                new Intent(app, DescmoEventHandler.class).putExtra("eventMsg", get.toByteArray())).setup();
    }

    private Event reply() throws Exception {
        // Removes and parses the next started service intent. Each call consumes one reply, and it
        // throws if no service was started.
        return new Event(shadowOf(app).getNextStartedService().getByteArrayExtra("serviceStartMsg"));
    }

    @Test
    public void aGetResultAboveTheInMemoryLimitIsDeliveredAsAFileInTheAppsStorage() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        // A value of MAX_SIZE_FOR_RAM characters alone reaches the limit. The XML around it in the
        // result pushes the result over the limit, so it has to go to a file.
        char[] length = new char[DescmoEventHandler.MAX_SIZE_FOR_RAM];
        Arrays.fill(length, '7');
        get("Ring", "<p><property rb_name='RingLength' rb_value='" + new String(length) + "'/></p>", 79);

        Event reply = reply();
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        // The reply carries the file's path instead of the properties, and the file must sit
        // directly in the app's files directory.
        File file = new File(new String(reply.getVarStrValue("VAR_DESCMO_RETURNED_SETTINGS_URI")));
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertTrue(file.length() > DescmoEventHandler.MAX_SIZE_FOR_RAM);
    }

    @Test
    public void aScreenEndedAfterANewerRequestReportsItsOwnCorrelator() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        // Each setup answers at once, so the replies queue in the order 80, then 81.
        ActivityController<DescmoEventHandler> first = get("Unknown", "", 80);
        get("Unknown", "", 81);
        assertEquals(80, reply().getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
        assertEquals(81, reply().getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
        // Ending the first screen after the second was created sends one more reply, expected to
        // carry 80 and not the newer 81.
        first.destroy();
        assertEquals(80, reply().getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
    }

    @Test
    public void overlappingRingsPutTheMusicVolumeBackAsItWasBeforeThem() throws Exception {
        // Gives every data source an empty MediaInfo, so the rings' media player can be set up
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music volume 5 is the level both rings must leave behind.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        new RingOperationHandler(app).set("Ring", "Ring", Properties.buildProperty("<p><property rb_name='RingLength' rb_value='1'/></p>"));
        Thread.sleep(300);   // the second ring starts while the first one plays at full volume, and ends after it
        new RingOperationHandler(app).set("Ring", "Ring", Properties.buildProperty("<p><property rb_name='RingLength' rb_value='2'/></p>"));
        // Waits past the end of the longer ring before reading the volume back.
        Thread.sleep(3000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
