package com.renbevex.client.ui;

import android.app.NotificationManager;
import android.content.Context;

import com.renbevex.app.Event;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.DataSaverUtils;
import com.renbevex.client.R;

/** The data-saver notification: asks the user to let the client use data in the background. */
public class DataSaverNotification {

    /**
     * Returns the builder unbuilt so callers can change it before build().
     */
    public static NotificationBuilder build(Context ctx, int titleRes, int msgRes) {
        NotificationBuilder builder = NotificationBuilder.getInstance(ctx);
        // Tapping brings the client back to the foreground, and auto-cancel then removes the
        // notification.
        builder.setContentTitleId(titleRes).setContentTextId(msgRes).setTickerId(titleRes)
                .setSmallIcon(R.drawable.ic_notify_rb).setAutoCancel(true)
                .setContentIntent(FlowManager.getReturnToFgIntent(ctx, DataSaverUtils.ENABLE_DS_NOTIF_ID));
        return builder;
    }

    public static void show(Context ctx, int titleRes, int msgRes, int notifId) {
        // Pass the same notifId to dismiss to take this notification down.
        nm(ctx).notify(notifId, build(ctx, titleRes, msgRes).build());
    }

    public static void dismiss(Context ctx, int notifId) {
        nm(ctx).cancel(notifId);
    }

    /** An error event is a data-saver case when data saver is what blocks the client now. */
    public static boolean isDataSaverCase(Context ctx, Event event) {
        return DataSaverUtils.isDataSaverBlocking(ctx);
    }

    private static NotificationManager nm(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
