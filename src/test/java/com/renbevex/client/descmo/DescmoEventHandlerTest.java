package com.renbevex.client.descmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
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

    @Test
    public void aBluetoothStatusRequestIsAnsweredWithItsCorrelatorOnceAdminRightsAndTheManifestsPermissionsAreHeld() throws Exception {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DmcDeviceAdminReceiver.class));
        // the system grants at install what the manifest requests (BLUETOOTH is a normal permission)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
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
}
