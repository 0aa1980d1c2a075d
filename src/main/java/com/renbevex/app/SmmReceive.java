package com.renbevex.app;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Base of the receivers that forward what they receive to the SMM service (through SmmClient).
 */
public abstract class SmmReceive extends BroadcastReceiver {

    protected static final String LOG_TAG = "SmmReceive";

    /**
     * The service class is passed through, so each subclass chooses which SMM service gets the
     * event or flag.
     */
    protected void sendEvent(Context context, Class<?> smmServiceClass, Event event) {
        SmmClient.sendEventToSmmService(context, smmServiceClass, event);
    }

    protected void setFlag(Context context, Class<?> smmServiceClass, String tag) {
        SmmClient.setFlag(context, smmServiceClass, tag);
    }
}
