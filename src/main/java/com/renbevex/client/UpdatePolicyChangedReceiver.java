/*
 * Forwards one update-policy-change broadcast to the client service and then unregisters itself,
 * so it fires only once.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.Intent;

import com.renbevex.app.Event;
import com.renbevex.app.SmmReceive;

public class UpdatePolicyChangedReceiver extends SmmReceive
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		sendEvent(context, ClientService.class, new Event("D2B_UPDATE_POLICY_CHANGED"));
		context.unregisterReceiver(this);
	}
}
