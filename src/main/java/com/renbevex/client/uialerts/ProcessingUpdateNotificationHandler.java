/*
 * Turns one event into an ongoing "processing update" notification and declines every other event
 * by throwing CancelNotif. One string resource fills the ticker, title and text. The tap intent
 * comes from FlowManager.
 */
package com.renbevex.client.uialerts;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

public class ProcessingUpdateNotificationHandler extends EventHandler {

	private final String LOG_TAG = "ProcessingUpdateNotificationHandler::";

	public ProcessingUpdateNotificationHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event ev,
			int createNotificationId) throws CancelNotif {

		Log.d(LOG_TAG, "+notificationHandler");

		// Only this exact event name gets past this check; everything else is declined before any
		// builder is created.
		if(!ev.getName().equals("B2D_DP_PROCESSING_UPDATE_UI"))
			throw new CancelNotif(); 
		Log.d(LOG_TAG, "notificationHandler:NotificationBuilder");
		NotificationBuilder notificationBuilder = NotificationBuilder
				.getInstance(ctx);
		// setWhen(0L) gives the notification a fixed zero timestamp. The tap intent is built by
		// FlowManager.getReturnToFgIntent from the context and the createNotificationId the caller
		// supplied.
		notificationBuilder.setTickerId(R.string.processing_update)
				.setContentTitleId(R.string.processing_update)
				.setContentTextId(R.string.processing_update)
				.setSmallIcon(R.drawable.ic_notify_rb).setOngoing(true)
				.setAutoCancel(true).setWhen(0L)
				.setContentIntent(FlowManager.getReturnToFgIntent(ctx, createNotificationId));

		Log.d(LOG_TAG, "-notificationHandler");

		return notificationBuilder;

	}

}
