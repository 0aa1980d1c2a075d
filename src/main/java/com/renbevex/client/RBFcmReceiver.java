/*
 * Points the shared FCM receiver at ClientService as its target service.
 */
package com.renbevex.client;

import com.renbevex.swm_common.FcmReceiver;

public class RBFcmReceiver extends FcmReceiver {

    @Override
    protected Class<?> getServiceClass() {
        return ClientService.class;
    }
}
