package com.renbevex.client.ui;

import android.content.Intent;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;
import com.renbevex.client.dualpart.DualPartNotificationService;

/** Install-progress screen of the A/B update: hands the progress over to the notification service. */
public class ScomoInstallProgress extends DilActivity {

    @Override
    protected void setActiveView(boolean isActive, Event ev) {
        // Sends the whole task back even when this screen is not its root; the service then shows
        // the progress.
        moveTaskToBack(true);
        startService(new Intent(this, DualPartNotificationService.class));
    }
}
