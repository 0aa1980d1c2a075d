/*
 * Builds the notification for the device ID permission request event and throws CancelNotif for
 * any other event. The builder gets a title, a text, an icon and a content intent that returns the
 * app to the foreground.
 */
package com.renbevex.client.uialerts;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

public class DevIdPermissionNotificationHandler extends EventHandler {

	protected final String LOG_TAG = getClass().getSimpleName();

	public DevIdPermissionNotificationHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event event, int reqCode) throws CancelNotif {
		// The name must match exactly, including case; a null name throws NullPointerException
		// here.
		if (!event.getName().equals("B2D_ASK_DEV_ID_PERMISSIONS")) {
			Log.d(LOG_TAG, "DevIdPermissionNotificationHandler: should not handle permissions, Event is: " + event.getName());
			throw new CancelNotif();
		}
        Log.d(LOG_TAG, "+DevIdPermissionNotificationHandler");

        NotificationBuilder nb = NotificationBuilder.getInstance(this.ctx);
        // reqCode is used only as the request code of the content intent, and the builder is
        // returned as configured here, without a build call.
        nb.setContentTitleId(R.string.swm_device_permissions_notif_title)
                .setContentTextId(R.string.swm_device_permissions_notif_text).setContentIntent(FlowManager
                        .getReturnToFgIntent(this.ctx, reqCode)).setSmallIcon(R.drawable.ic_notify_rb)
                .setOngoing(true).setAutoCancel(true);

        Log.d(LOG_TAG, "-DevIdPermissionNotificationHandler");
        return nb;
    }

}
