/*
 * Builds the ongoing notification shown while a condition check is waiting, with a fixed ticker,
 * title, text and success icon and a tap intent tied to the notification id.
 */
package com.renbevex.client.uialerts;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.R;

public class conditionCheckNotificationHandler extends EventHandler {

    protected final String LOG_TAG = this.getClass().getSimpleName();

    public conditionCheckNotificationHandler(Context ctx) {
        super(ctx);
    }

    @Override
    protected NotificationBuilder notificationHandler(Event ev,
            int notificationId) throws CancelNotif {
        Log.d(LOG_TAG, "+conditionCheckNotificationHandler");

        NotificationBuilder builder = NotificationBuilder.getInstance(ctx);

        // The event itself is never read, so every event handed to this method yields the same
        // texts and icon; only notificationId varies the content intent.
        builder.setTickerId(R.string.condition_check_waiting_notif_ticker)
                .setContentTitleId(
                        R.string.condition_check_waiting_notif_title)
                .setContentTextId(
                        R.string.condition_check_waiting_notif_text)
                .setSmallIcon(R.drawable.ic_notify_success).setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(FlowManager.getReturnToFgIntent(ctx, notificationId));

        Log.d(LOG_TAG, "-conditionCheckNotificationHandler");
        return builder;
    }

}
