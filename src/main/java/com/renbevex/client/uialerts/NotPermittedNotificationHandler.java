/*
 * Turns a single event into a non-ongoing notification telling the user an update was rejected
 * because of policy. The overridden hook checks the event name and either aborts with CancelNotif
 * or returns a NotificationBuilder filled with string and icon resource ids.
 */
package com.renbevex.client.uialerts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

public class NotPermittedNotificationHandler extends EventHandler {

	private final String LOG_TAG = "NotPermittedNotificationHandler::";

	public NotPermittedNotificationHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event ev,
			int createNotificationId) throws CancelNotif {

		Log.d(LOG_TAG, "+notificationHandler");

		NotificationBuilder notificationBuilder;
		// The name must match exactly and case-sensitively; any other event throws CancelNotif, so
		// the caller gets no builder and nothing is shown for it.
		if (ev.getName().equals(
				"B2D_SYSTEM_UPDATE_POLICY_STATUS_NOT_PERMITTED_UI")) {
			Log.i(LOG_TAG, "NotPermittedNotificationHandler got the expected event, " + ev.getName() + ".");
		} else {
			throw new CancelNotif();
		}
		Log.d(LOG_TAG, "notificationHandler:Notification.Builder notificationBuilder");
		// The builder comes from getInstance using ctx, the context passed to the constructor and
		// held by EventHandler; title, text and ticker are set as resource ids rather than literal
		// text.
		notificationBuilder = NotificationBuilder.getInstance(ctx);
		// The notification is not ongoing and cancels itself on tap; the intent names no target.
		notificationBuilder.setContentTitleId(R.string.scomo_dl_notification_title)
				.setContentTextId(R.string.Update_rejected_due_to_policy)
				.setTickerId(R.string.scomo_dl_notification_ticker)
				.setSmallIcon(R.drawable.ic_notify_rb).setOngoing(false)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		Log.d(LOG_TAG, "-notificationHandler");

		return notificationBuilder;

	}

}
