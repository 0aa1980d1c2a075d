package com.renbevex.app;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Base of the handlers that ClientService runs for the engine's B2D events: a generic handler
 * (does the work, usually replies with a D2B event) and/or a notification handler (returns the
 * notification to post, null for none, or throws CancelNotif to take it down).
 */
public abstract class EventHandler {

    /** Thrown by a notification handler to cancel its notification. */
    public static class CancelNotif extends Exception {
        public CancelNotif() {
        }
    }

    protected Context ctx;

    public EventHandler(Context ctx) {
        this.ctx = ctx;
    }

    protected void genericHandler(Event e) {
    }

    /**
     * reqCode is the notification id, for the PendingIntent of a tap, for example through
     * FlowManager.getReturnToFgIntent.
     */
    protected NotificationBuilder notificationHandler(Event e, int reqCode) throws CancelNotif {
        return null;
    }

    /**
     * Runs both handlers for the event; the notification goes out under notifId, which is also
     * the request code of its tap intent.
     */
    public void handleEvent(Event e, int notifId) {
        // The generic handler runs first. If it throws, the notification is neither built nor
        // cancelled.
        genericHandler(e);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            NotificationBuilder builder = notificationHandler(e, notifId);
            if (builder != null) {
                nm.notify(notifId, builder.build());
            }
        } catch (CancelNotif c) {
            // Cancelling an id that has no posted notification does nothing.
            nm.cancel(notifId);
        }
    }
}
