package com.renbevex.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.SmmReceive;

/**
 * On boot, tells the client service the device powered up and sets its deviceBooted flag.
 */
public class DmcBootReceiver extends SmmReceive {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "onReceive DmcBootReceiver sending " + "D2B_STS_POWERED" + " to ClientService");
		sendEvent(context, ClientService.class, new Event("D2B_STS_POWERED"));
		setFlag(context, ClientService.class, "deviceBooted");
	}
}
