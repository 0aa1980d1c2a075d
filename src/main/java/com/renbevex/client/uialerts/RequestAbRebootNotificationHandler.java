/*
 * Builds the notification for reboot-request events: it takes the NotificationBuilder instance for
 * the context and sets a small icon, big-text style, ongoing and auto-cancel flags and a tap
 * intent built from the notification id. It then picks the ticker and title strings by event name.
 */
package com.renbevex.client.uialerts;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

/**
 * Displays the alert that indicates that the device will reboot soon.
 */
public class RequestAbRebootNotificationHandler extends EventHandler {

	/**
	 * Event names compared against ev.getName(); the first selects the forced-reboot strings, the
	 * second the reboot-confirmation strings.
	 */
	final private String B2D_SCOMO_REBOOT_REQUEST = "B2D_SCOMO_REBOOT_REQUEST";
	final private String B2D_SCOMO_REBOOT_CONFIRM_REQUEST = "B2D_SCOMO_REBOOT_CONFIRM_REQUEST";

	private final String LOG_TAG = RequestAbRebootNotificationHandler.class
			.getSimpleName();

	public RequestAbRebootNotificationHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event ev,
			int notificationId) throws CancelNotif {
		Log.d(LOG_TAG, "+notificationHandler");
		NotificationBuilder builder = NotificationBuilder.getInstance(ctx);

		builder.setSmallIcon(R.drawable.ic_notify_rb)
				.setStyle(new Notification.BigTextStyle()).setOngoing(true)
				.setAutoCancel(true)
				.setContentIntent(FlowManager.getReturnToFgIntent(ctx, notificationId));

		// An event matching neither name gets no ticker or title set here.
		if (ev.getName().equals(B2D_SCOMO_REBOOT_REQUEST)) {
			builder.setTickerId(R.string.dualpart_notif_force_reboot_req_title)
				   .setContentTitleId(R.string.dualpart_notif_force_reboot_req_title);
		} else if (ev.getName().equals(B2D_SCOMO_REBOOT_CONFIRM_REQUEST)) {
			builder.setTickerId(R.string.dualpart_notif_reboot_req_title)
			       .setContentTitleId(R.string.dualpart_notif_reboot_req_title);
		}
		return builder;
	}

}
