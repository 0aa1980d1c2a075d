package com.renbevex.app;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.IOException;

/**
 * Starts the SMM service with a single tagged extra, always holding a partial wake lock until the
 * service releases it.
 */
public class SmmClient {

    /**
     * Sends the serialized event to the given SMM service.
     * 
     * @param context
     *            the context
     * @param smmServiceClass
     *            the service class to start
     * @param event
     *            the event, sent as returned from Event.toByteArray
     */
    public static void sendEventToSmmService(Context context, Class<?> smmServiceClass, Event event) {

        try {
            // If serialization throws, the error is only printed and the service is not started.
            sendData(context, smmServiceClass, "serviceStartMsg", event.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag.
     * 
     * @param context
     *            the context
     * @param tag
     *            the tag
     */
    public static void setFlag(Context context, Class<?> smmServiceClass, String tag) {
        sendData(context, smmServiceClass, tag, null);
    }

    /**
     * Send data. Without data, the tag is sent as a boolean flag.
     * 
     * @param context
     *            the context
     * @param data
     *            the data
     */
    private static void sendData(Context context, Class<?> smmServiceClass, String tag, byte[] data) {
        // The application context keeps the intent from holding a reference to a short-lived
        // caller context.
        Intent intent = new Intent(context.getApplicationContext(), smmServiceClass);
        if (data == null) {
            intent.putExtra(tag, true);
        } else {
            intent.putExtra(tag, data);
        }
        // Marks every start from here so the service can tell it came from this path.
        intent.putExtra("startServiceFromSmmReceive", true);
        // The service must complete the wakeful intent, or the wake lock stays held.
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }
}
