/*
 * Each event intent, from onPostCreate or onNewIntent, is decoded and offered to
 * performNonAdminOperation, and only a true result continues. If the client's admin receiver is
 * already active, performOperation runs at once with RESULT_OK. Otherwise the event waits in
 * mPendingEvent while the system's add-device-admin screen runs, and onActivityResult passes it
 * with that screen's result code to performOperation.
 */
package com.renbevex.swm_common.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;
import com.renbevex.swm_common.DmcDeviceAdminReceiver;

import java.io.IOException;

/**
 * A screen whose event needs device-admin rights: when performNonAdminOperation says so (true),
 * it gets the rights first and then calls performOperation with the result code of that request
 * (-1 admin enabled, 0 request cancelled).
 */
public abstract class AdminUiBase extends DilActivity {

    private static final int REQUEST_ENABLE_ADMIN = 0xAD;
    private Event mPendingEvent;

    protected abstract void performOperation(Event ev, int enableAdminResult);

    protected abstract boolean performNonAdminOperation(Event ev);

    /** After the subclass's onCreate, which prepares what performOperation uses. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        Event ev;
        try {
            ev = new Event(intent.getByteArrayExtra("eventMsg"));
        } catch (IOException e) {
            Log.e(LOG_TAG, "bad eventMsg", e);
            // A message that fails to parse is logged and dropped, and neither abstract operation
            // runs.
            return;
        }
        if (!performNonAdminOperation(ev)) {
            return;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, DmcDeviceAdminReceiver.class);
        if (dpm.isAdminActive(admin)) {
            performOperation(ev, RESULT_OK);
            return;
        }
        // Only one event is held, so a new intent arriving before the result replaces it.
        mPendingEvent = ev;
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin), REQUEST_ENABLE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_ADMIN && mPendingEvent != null) {
            Event ev = mPendingEvent;
            // Cleared before the call so a second result, or one with no pending event, cannot run
            // the operation twice.
            mPendingEvent = null;
            performOperation(ev, resultCode);
        }
    }

}
