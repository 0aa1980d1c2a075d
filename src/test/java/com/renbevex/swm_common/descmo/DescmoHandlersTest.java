/*
 * Calls DESCMO feature handlers directly under Robolectric with shadowed Bluetooth and
 * device-policy state. Synchronous get and set calls return their result. Async sets report
 * through a callback that appends to setResults, so a test can check that exactly one result
 * arrived. Covers escaping in the paired-device XML, missing Bluetooth hardware, an adapter that
 * refuses to switch on, encryption policy, and the auto-lock setting.
 */
package com.renbevex.swm_common.descmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.renbevex.swm_common.DmcDeviceAdminReceiver;
import com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult;
import com.renbevex.swm_common.descmo.handlers.GetBluetoothPairedDevicesHandler;
import com.renbevex.swm_common.descmo.handlers.GetBluetoothStatusHandler;
import com.renbevex.swm_common.descmo.handlers.GetEncryptionPolicyHandler;
import com.renbevex.swm_common.descmo.handlers.SetBluetoothStatusHandler;
import com.renbevex.swm_common.descmo.handlers.SetEncryptionPolicyHandler;
import com.renbevex.swm_common.descmo.handlers.SetPasswordPolicyHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class DescmoHandlersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, DmcDeviceAdminReceiver.class);
    /**
     * One entry for each onSetOperationDone call. A test that sees two entries knows a handler
     * answered twice.
     */
    private final List<DescmoResult> setResults = new ArrayList<>();

    /** The async handler, with a callback that records each set result. */
    private <H extends DescmoProfileHandlerAsync> H recorded(H handler) {
        // Only set results are recorded; get and action callbacks are ignored.
        handler.setCallback(new DescmoProfileHandlerAsync.Callback() {
            public void onSetOperationDone(DescmoResult result) { setResults.add(result); }
            public void onGetOperationDone(ResultProperties resultProperties) { }
            public void onActionOperationDone(DescmoResult result) { }
        });
        return handler;
    }

    private static Properties props(String xml) {
        // Wraps the property elements in the <p> root that Properties.buildProperty parses.
        return Properties.buildProperty("<p>" + xml + "</p>");
    }

    /** An adapter that refuses to be switched, as the platform does for ordinary apps since API 33. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            // enable() fails without changing the adapter's state.
            return false;
        }
    }

    @Test
    public void aPairedDeviceWhoseNameHoldsAnAmpersandIsReportedInWellFormedXml() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // '&' and '<' must be escaped, or the XML parse below throws.
        shadowOf(device).setName("Car & Home <2>");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        String result = new GetBluetoothPairedDevicesHandler(app).get("BluetoothPairedDevices", "getBluetoothPairedDevices", new Properties()).toString();
        // toString() gives "key=value" with each ';' escaped as "\;". The text after the first '='
        // is unescaped and parsed as XML.
        String xml = result.substring(result.indexOf('=') + 1).replace("\\;", ";");
        String name = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("DeviceName").item(0).getTextContent();
        assertEquals("Car & Home <2>", name);
    }

    @Test
    public void withoutBluetoothHardwareTheHandlersReportFailed() {
        // With Bluetooth unsupported, both get handlers must return FAILED rather than throw.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(DescmoResult.FAILED, new GetBluetoothStatusHandler(app).get("BluetoothStatus", "", new Properties()).getDescmoResult());
        assertEquals(DescmoResult.FAILED, new GetBluetoothPairedDevicesHandler(app).get("BluetoothPairedDevices", "getBluetoothPairedDevices", new Properties()).getDescmoResult());
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void anAdapterThatRefusesToBeSwitchedOnIsReportedFailedOnce() {
        // enable() returns false, so the handler reports FAILED at once.
        recorded(new SetBluetoothStatusHandler(app)).asyncSet("BluetoothStatus", "setBluetoothStatus", props("<property rb_name='StateEnabled' rb_value='enabled'/>"));
        // the state the receiver waited for, should it come some other way
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        // A later STATE_ON must not add a second result, so the list holds exactly one FAILED.
        assertEquals(Collections.singletonList(DescmoResult.FAILED), setResults);
    }

    @Test
    public void anEncryptionSetWithStatusOffClearsThePolicyAndAnswers() {
        shadowOf(dpm).setActiveAdmin(admin);
        // Encryption is inactive but was requested by the admin, so clearing the request is
        // observable.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        dpm.setStorageEncryption(admin, true);

        recorded(new SetEncryptionPolicyHandler(app)).asyncSet("Encryption", "", props("<property rb_name='status' rb_value='false'/>"));
        // Checked right after asyncSet without idling the looper, so the callback must come during
        // the call.
        assertEquals(Collections.singletonList(DescmoResult.SUCCESS), setResults);
        assertFalse(dpm.getStorageEncryption(admin));
    }

    @Test
    public void aDeviceWithPerUserEncryptionIsReportedEncrypted() {
        shadowOf(dpm).setActiveAdmin(admin);
        // Per-user encryption counts as on: the get reports "on", and a set asking for encryption
        // succeeds.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        assertTrue(new GetEncryptionPolicyHandler(app).get("Encryption", "", new Properties()).toString().contains("rb_value=\"on\""));
        recorded(new SetEncryptionPolicyHandler(app)).asyncSet("Encryption", "", props("<property rb_name='status' rb_value='true'/><property rb_name='ApplyEncryption' rb_value='on'/>"));
        assertEquals(Collections.singletonList(DescmoResult.SUCCESS), setResults);
    }

    @Test
    public void anAutoLockOfZeroRemovesTheLockLimitAndKeepsTheDefaultScreenTimeout() {
        shadowOf(dpm).setActiveAdmin(admin);
        // AutoLock 0 is expected to set the maximum time to lock to 0, which DevicePolicyManager
        // treats as no limit.
        DescmoResult result = new SetPasswordPolicyHandler(app).set("Password", "Password", props("<property rb_name='AutoLock' rb_value='0'/>"));
        assertEquals(DescmoResult.SUCCESS, result);
        assertEquals(0, dpm.getMaximumTimeToLock(admin));
        // The -1 fallback would show if the setting were missing. The test expects 120000 ms, two
        // minutes, to remain.
        assertEquals(120000L, Settings.System.getLong(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
}
