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

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.swm_common.DmcDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DescmoEventHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void adminRightsAndTheManifestsPermissionsHeld() throws Exception {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DmcDeviceAdminReceiver.class));
        // the system grants at install what the manifest requests (BLUETOOTH is a normal permission)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void aBluetoothStatusRequestIsAnsweredWithItsCorrelatorOnceAdminRightsAndTheManifestsPermissionsAreHeld() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        Event get = new Event("B2D_DESCMO_GET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "BluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT", 1))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_CORRELATOR_ID", 77));
        Robolectric.buildActivity(DescmoEventHandler.class,
                new Intent(app, DescmoEventHandler.class).putExtra("eventMsg", get.toByteArray())).setup();

        Event reply = new Event(shadowOf(app).getNextStartedService().getByteArrayExtra("serviceStartMsg"));
        assertEquals("D2B_DESCMO_RESULT", reply.getName());
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        assertTrue(new String(reply.getVarStrValue("VAR_DESCMO_RETURNED_PROPS")).contains("StateEnabled"));
        assertEquals(77, reply.getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
    }

    @Test
    public void turningBluetoothOffIsReportedOnceTheAdapterAnnouncesOffAndNotWhileItIsTurningOff() throws Exception {
        adminRightsAndTheManifestsPermissionsHeld();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Event set = new Event("B2D_DESCMO_SET_FEATURE").addVar(new EventVar("VAR_DESCMO_FEATURE_NAME", "BluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_METHOD", "setBluetoothStatus"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_PROPS", "<p><property rb_name='StateEnabled' rb_value='disabled'/></p>"))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT", 1))
                .addVar(new EventVar("VAR_DESCMO_FEATURE_CORRELATOR_ID", 78));
        Robolectric.buildActivity(DescmoEventHandler.class,
                new Intent(app, DescmoEventHandler.class).putExtra("eventMsg", set.toByteArray())).setup();
        assertFalse(adapter.isEnabled());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();
        Event reply = new Event(shadowOf(app).getNextStartedService().getByteArrayExtra("serviceStartMsg"));
        assertEquals(0, reply.getVarValue("VAR_DESCMO_RESULT"));   // SUCCESS
        assertEquals(78, reply.getVarValue("VAR_DESCMO_FEATURE_CORRELATOR_ID"));
    }
}
