package com.renbevex.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen of the current flow (the last DilActivity shown) so a notification can bring
 * it back to the foreground.
 */
public class FlowManager {

    /**
     * DilActivity writes this from its lifecycle callbacks. It is null when no flow screen is
     * current.
     */
    static Intent sCurrentScreen;

    public static PendingIntent getReturnToFgIntent(Context ctx, int reqCode) {
        Intent intent = sCurrentScreen != null ? new Intent(sCurrentScreen)
                : ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(ctx.getPackageName());
        }
        // REORDER_TO_FRONT brings an already running screen forward instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With FLAG_UPDATE_CURRENT, a later call with the same reqCode replaces the extras of the
        // earlier PendingIntent.
        return PendingIntent.getActivity(ctx, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
