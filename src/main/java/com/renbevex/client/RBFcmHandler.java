/*
 * Ties the shared FCM handling base class to this app by naming RBFcmReceiver as the receiver
 * class it uses.
 */
package com.renbevex.client;

import android.content.Context;

import com.renbevex.swm_common.FcmHandler;

public class RBFcmHandler extends FcmHandler {

    public RBFcmHandler (Context context) {
        super(context);
    }

    @Override
    protected Class<?> getReceiverClass() {
        return RBFcmReceiver.class;
    }
}
