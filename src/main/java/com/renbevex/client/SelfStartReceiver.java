/*
 * Starts ClientService as a foreground service when it receives the com.renbevex.client.selfstart
 * broadcast. It hands the service a serialized D2B_CLIENT_STARTED event together with a flowId of
 * 1. A null intent, a null action or any other action ends the call early, with no service start.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.SmmReceive;

public class SelfStartReceiver extends SmmReceive {

    public static final String ACTION_SELF_START = "com.renbevex.client.selfstart";
    /**
     * The tag is taken from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();

    public SelfStartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "+onReceive");
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.d(LOG_TAG, "action is null.");
            return;
        }
        if (!action.equals(ACTION_SELF_START)) {
            Log.d(LOG_TAG, "action is not target.");
            return;
        }

        try {
            Log.d(LOG_TAG, "start service begin");
            Intent serviceIntent = new Intent(context, ClientService.class);
            Event startedEvent = new Event("D2B_CLIENT_STARTED");
            // The event is sent as a byte array in the intent extras, because an intent cannot
            // carry the Event object itself.
            byte[] startedEventBytes = startedEvent.toByteArray();

            serviceIntent.putExtra("flowId", 1);
            serviceIntent.putExtra("serviceStartMsg", startedEventBytes);
            // startForegroundService needs API level 26 or later. Any exception it throws, such as
            // one from a start restriction, is caught and logged, so the receiver does not crash.
            context.startForegroundService(serviceIntent);
            Log.d(LOG_TAG, "start service end");
        } catch (Exception e) {
            Log.e(LOG_TAG, "start service exception: " + e.toString());
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "-onReceive");
    }
}
