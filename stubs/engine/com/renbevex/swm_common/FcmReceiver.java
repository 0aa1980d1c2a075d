/*
 * STAND-IN for the Firebase push receiver (no push service here): a push that reaches it as a
 * broadcast is forwarded to the SMM service as D2B_NET_NOTIFICATION, as the multi-user path does.
 * The broadcast is FCM's com.google.android.c2dm.intent.RECEIVE (sender holds
 * com.google.android.c2dm.permission.SEND), for which the manifest declares RBFcmReceiver.
 */
package com.renbevex.swm_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmClient;

public abstract class FcmReceiver extends BroadcastReceiver {

    protected abstract Class<?> getServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        SmmClient.sendEventToSmmService(context, getServiceClass(), new Event("D2B_NET_NOTIFICATION")
                .addVar(new EventVar("DMA_VAR_CANCEL_TYPE", intent.getIntExtra("DMA_VAR_CANCEL_TYPE", 0))));
    }
}
