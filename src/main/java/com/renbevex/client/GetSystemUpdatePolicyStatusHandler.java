/*
 * Replies to B2D_GET_SYSTEM_UPDATE_POLICY_STATUS with the device's system update policy, reduced
 * to one of three status codes plus an install window. genericHandler filters by event name and
 * hands the event built by getUpdatePolicyEvent to ClientService. Whenever the policy can't be
 * read, the reply is the default event: permitted, with a window of 0 to 0. That happens below API
 * level 23, with no DevicePolicyManager, on an exception, or when no policy is set.
 */
package com.renbevex.client;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

public class GetSystemUpdatePolicyStatusHandler extends EventHandler
{
	private static final String LOG_TAG = "GetSystemUpdatePolicyStatusHandler";
	private static final String B2D_GET_SYSTEM_UPDATE_POLICY_STATUS = "B2D_GET_SYSTEM_UPDATE_POLICY_STATUS";
	private static final String D2B_GET_SYSTEM_UPDATE_POLICY_STATUS_RESPONSE = "D2B_GET_SYSTEM_UPDATE_POLICY_STATUS_RESPONSE";
	private static final String DMA_VAR_POLICY_STATUS = "DMA_VAR_POLICY_STATUS";
	private static final String DMA_VAR_POLICY_UPDATE_WINDOW_START = "DMA_VAR_POLICY_UPDATE_WINDOW_START";
	private static final String DMA_VAR_POLICY_UPDATE_WINDOW_END = "DMA_VAR_POLICY_UPDATE_WINDOW_END";

	/**
	 * These are the status codes sent in DMA_VAR_POLICY_STATUS. The window variables are non-zero
	 * only alongside SYSTEM_UPDATE_WINDOWED.
	 */
	private static final int SYSTEM_UPDATE_PERMITTED = 1;
	private static final int SYSTEM_UPDATE_WINDOWED = 2;
	private static final int SYSTEM_UPDATE_NOT_PERMITTED = 3;

	public GetSystemUpdatePolicyStatusHandler(Context context) 
	{
		super(context);
	}

	@Override
	protected void genericHandler(Event event) 
	{
		// Events with any other name get no reply, only a log line.
		if(!event.getName().equals(B2D_GET_SYSTEM_UPDATE_POLICY_STATUS))
		{
			Log.i(LOG_TAG, "handler got event, " + event.getName() + ", ignoring"); 
			return; 
		}

		((ClientService) ctx).sendEvent(getUpdatePolicyEvent());
	}

	private Event getUpdatePolicyEvent()
	{
		Log.d(LOG_TAG, "+getSystemUpdatePermission");

		Event defaultPolicyEvent = getDefaultPolicyEvent();

		// getSystemUpdatePolicy() available from api level 23.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return defaultPolicyEvent;
		}
		DevicePolicyManager dpm = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null)
		{
			Log.d(LOG_TAG, "getSystemUpdatePermission no DevicePolicyManager");
			return defaultPolicyEvent;
		}
		Log.i(LOG_TAG, "getSystemUpdatePermission DevicePolicyManager: " + dpm.toString());
		SystemUpdatePolicy policy = null;
		// Any exception here is logged and leaves policy null, so the reply falls back to the
		// default event.
		try {
			policy = dpm.getSystemUpdatePolicy();
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "getSystemUpdatePermission exception from getSystemUpdatePolicy" + e.getMessage());
		}

		if (policy == null)
		{
			Log.d(LOG_TAG, "getSystemUpdatePermission no SystemUpdatePolicy");
			return defaultPolicyEvent;
		}
		Log.i(LOG_TAG, "getSystemUpdatePermission SystemUpdatePolicy: " + policy.toString() );
		int policyType = policy.getPolicyType();
		Log.d(LOG_TAG, "getSystemUpdatePermission policy type is: " + policyType);
		// Every switch branch sets this again. An unknown policy type counts as permitted, just
		// like automatic install.
		int systemUpdatePermission = SYSTEM_UPDATE_PERMITTED;
		int startTime = 0;
		int endTime = 0;
		switch(policyType)
		{
		// The window bounds are copied unchanged from the policy. The other types keep them at 0;
		// for example, a postpone policy replies with status 3 and a window of 0 to 0.
		case SystemUpdatePolicy.TYPE_INSTALL_WINDOWED:
			startTime = policy.getInstallWindowStart();
			endTime = policy.getInstallWindowEnd();
			systemUpdatePermission = SYSTEM_UPDATE_WINDOWED;
			break;
		case SystemUpdatePolicy.TYPE_POSTPONE:
			systemUpdatePermission = SYSTEM_UPDATE_NOT_PERMITTED;
			break;
		case SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC:
			systemUpdatePermission = SYSTEM_UPDATE_PERMITTED;
			break;
		default:
			systemUpdatePermission = SYSTEM_UPDATE_PERMITTED;
			break;
		}
		Event result = new Event(D2B_GET_SYSTEM_UPDATE_POLICY_STATUS_RESPONSE)
				.addVar(new EventVar(DMA_VAR_POLICY_STATUS, systemUpdatePermission))
				.addVar(new EventVar(DMA_VAR_POLICY_UPDATE_WINDOW_START, startTime))
				.addVar(new EventVar(DMA_VAR_POLICY_UPDATE_WINDOW_END, endTime));
		Log.d(LOG_TAG, "ScomoConfirm systemUpdatePermission is: " + systemUpdatePermission
			+ " startTime =" + startTime + ", endTime = " + endTime);
		Log.i(LOG_TAG, "-getSystemUpdatePermission");
		return result;
	}

	/**
	 * The reply is identical to the one for an automatic-install policy: status 1 and a window of
	 * 0 to 0. A new event is built on each call.
	 */
	private static Event getDefaultPolicyEvent()
	{
		return new Event(D2B_GET_SYSTEM_UPDATE_POLICY_STATUS_RESPONSE)
				.addVar(new EventVar(DMA_VAR_POLICY_STATUS, SYSTEM_UPDATE_PERMITTED))
				.addVar(new EventVar(DMA_VAR_POLICY_UPDATE_WINDOW_START, 0))
				.addVar(new EventVar(DMA_VAR_POLICY_UPDATE_WINDOW_END, 0));
	}
}
