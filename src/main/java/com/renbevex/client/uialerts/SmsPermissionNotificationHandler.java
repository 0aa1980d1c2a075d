/*
 * Builds the ongoing permission-request notification, but only for the event named
 * B2D_ASK_SMS_PERMISSIONS. It sets a fixed title, text and icon and a tap intent, built from the
 * given notification id, that returns the app to the foreground.
 */
package com.renbevex.client.uialerts;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

/**
 * Displays the alert that prompts the user to grant permissions.
 */
public class SmsPermissionNotificationHandler extends EventHandler {

	protected final String LOG_TAG = this.getClass().getSimpleName();

	public SmsPermissionNotificationHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event ev,
			int notificationId) throws CancelNotif {
		// Any other event name throws CancelNotif, so no builder is returned for it; the name is
		// logged first for tracing.
		if (!ev.getName().equals("B2D_ASK_SMS_PERMISSIONS")) {
			Log.d(LOG_TAG, "SmsPermissionNotificationHandler: should not handle permissions, Event is: " + ev.getName());

			throw new CancelNotif();
		}

		Log.d(LOG_TAG, "+SmsPermissionNotificationHandler");
		NotificationBuilder builder = NotificationBuilder.getInstance(ctx);

		builder.setContentTitleId(
				R.string.swm_device_permissions_notif_title)
				.setContentTextId(
						R.string.swm_device_permissions_notif_text)
				.setSmallIcon(R.drawable.ic_notify_rb).setOngoing(true)
				.setAutoCancel(true)
				.setContentIntent(FlowManager.getReturnToFgIntent(ctx, notificationId));

		Log.d(LOG_TAG, "-SmsPermissionNotificationHandler");
		return builder;
	}
}
