/*
 * Runs one three-minute countdown that stores the time left as an "mm:ss" string each second and,
 * when it ends, asks PowerManager to reboot the device. The timer and string are shared statics;
 * startCountdownTimer does nothing while a timer is held, so nullifyRebootTimer must run before
 * another countdown can start.
 */
package com.renbevex.client.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class ForceRebootUtil {

	/**
	 * Null until the first tick.
	 */
	private static String milisToReboot;
	private static CountDownTimer mRebootTimer;
	public static String LOG_TAG = "ForcerebootUtil";

	public static String getMilisToReboot() {
		Log.d(LOG_TAG,"getMilisToReboot: "+ milisToReboot);
		return milisToReboot;
	}

	public static void nullifyRebootTimer() {
		mRebootTimer = null;
	}

	static void startCountdownTimer(final Html5Container activity) {
		if (mRebootTimer != null) {
			return;
		}

		Log.d(LOG_TAG, "+startRebootCountdown");
		mRebootTimer = new CountDownTimer(3 * 60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// With 125000 ms left: 2 minutes, 125 - 120 = 5 seconds, giving "02:05".
				milisToReboot = String.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
						- TimeUnit.MINUTES
						.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millisUntilFinished)));
				Log.d(LOG_TAG, "+CountDownTimer: " + millisUntilFinished);
			}

			public void onFinish() {
				PowerManager pm = (PowerManager) activity
						.getSystemService(Context.POWER_SERVICE); // power

				try {
					pm.reboot(null);
				} catch (SecurityException se) {
					Log.d(LOG_TAG, "RequestReboot=>SecurityException " + se.toString());
				}
			}
		};
		mRebootTimer.start();
	}
}
