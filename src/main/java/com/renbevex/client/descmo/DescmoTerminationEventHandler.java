/*
 * Turns two flow-ending events, a user interaction timeout and the end of a SCOMO UI flow, into a
 * local broadcast with DESCMO_TERMINATION_ACTION. Receivers in the same process can react to that
 * broadcast. Any other event is ignored.
 */
package com.renbevex.client.descmo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;

public class DescmoTerminationEventHandler extends EventHandler {
    public static final String DESCMO_TERMINATION_ACTION = "com.renbevex.client.descmo.DescmoTerminationEventHandler.DESCMO_TERMINATION_ACTION";
    public static final String DESCMO_TERMINATION_REASON = "com.renbevex.client.descmo.DescmoTerminationEventHandler.DESCMO_TERMINATION_REASON";
    /**
     * Adding the hex hash code tells apart log lines from separate instances.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName() + "(" + Integer.toHexString(this.hashCode()) + ")";

    public DescmoTerminationEventHandler(Context ctx) {
        super(ctx);
    }

    @Override
    protected void genericHandler(Event gEvt) {
        Intent intent = getIntentForEvent(gEvt);
        if(intent != null) {
            Log.d(LOG_TAG, "sending: " + intent.getAction());
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }

    /**
     * Returns null for every other event name, which genericHandler treats as nothing to send.
     */
    private static Intent getIntentForEvent(Event gEvt) {
        String gEvtName = gEvt.getName();
        Intent intent = null;
        if( "B2D_DESCMO_USER_INTERACTION_TIMEOUT".equals(gEvtName) ||
                "B2D_SCOMO_FLOW_END_UI".equals(gEvtName)) {
            intent = new Intent(DESCMO_TERMINATION_ACTION);
        }
        return intent;
    }
}
