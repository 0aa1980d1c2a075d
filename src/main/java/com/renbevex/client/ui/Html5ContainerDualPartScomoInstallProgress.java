/*
 * For each new event, runs the base handling, cancels the notification, then backgrounds the task
 * and starts DualPartNotificationService.
 */
package com.renbevex.client.ui;

import android.content.Intent;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.client.dualpart.DualPartNotificationService;

public class Html5ContainerDualPartScomoInstallProgress extends Html5Container {
	private void startNotificationService() {
		  Log.d(LOG_TAG, "+startNotificationService");
		  // Passing true moves the task back even when this activity is not its root.
		  moveTaskToBack(true);
		  startService(new Intent(this, DualPartNotificationService.class));
		  Log.d(LOG_TAG, "-startNotificationService");
		}
	@Override
	protected void newEvent(Event event) {
		super.newEvent(event);
		super.cancelNotif();
		this.startNotificationService();
	}

}
