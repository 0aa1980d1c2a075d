/*
 * On creation, the activity checks READ_PHONE_STATE. If it is already granted, the subclass hears
 * of acceptance and start runs at once. Otherwise the permission is requested and
 * onRequestPermissionsResult picks up the answer. Either path ends in start, so the subclass's
 * start event is sent and the activity finishes whatever the user answers.
 */
package com.renbevex.client;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Start-up screen: asks for the phone-state permission the client needs, tells the subclass the
 * answer, then has it send the start event and closes.
 */
public abstract class SwmStartupActivityBase extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;

    protected abstract void sendStartServiceEvent();

    protected abstract void userAcceptedPermission();

    protected abstract void userDeclinedPermission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            userAcceptedPermission();
            start();
        } else {
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as declined. Only the first entry is read because the
        // request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            userAcceptedPermission();
        } else {
            userDeclinedPermission();
        }
        start();
    }

    private void start() {
        sendStartServiceEvent();
        finish();
    }
}
