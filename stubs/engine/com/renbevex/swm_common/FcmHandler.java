/*
 * STAND-IN for the Firebase registration handler: there is no push service on this machine, so a
 * registration request is answered D2B_NET_FCM_FAILED and an unregistration D2B_NET_NOTIF_UNREGIST.
 */
package com.renbevex.swm_common;

import android.content.Context;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.SmmClient;

public abstract class FcmHandler extends EventHandler {

    public FcmHandler(Context context) {
        super(context);
    }

    protected abstract Class<?> getReceiverClass();

    @Override
    protected void genericHandler(Event e) {
        String reply = "B2D_FCM_REGISTRATION_DATA".equals(e.getName()) ? "D2B_NET_FCM_FAILED" : "D2B_NET_NOTIF_UNREGIST";
        SmmClient.sendEventToSmmService(ctx, ctx.getClass(), new Event(reply));
    }
}
