/*
 * Handles the reboot-confirmation request of a software update by reading the event's variables
 * and choosing among three outcomes. A silent or critical campaign with a forced reboot sends
 * D2B_SCOMO_ACCEPT at once and shows nothing. A forced reboot otherwise shows a dialog whose OK
 * button sends that same event. A reboot that is not forced shows a layout with buttons that go to
 * the home screen or reboot the device directly.
 */
package com.renbevex.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;
import com.renbevex.client.R;

public class RequestRebootConfirm extends DilActivity {

	protected static final String B2D_SCOMO_REBOOT_CONFIRM_REQUEST = "B2D_SCOMO_REBOOT_CONFIRM_REQUEST";

	private AlertDialog mDialog;

	/**
	 * Recomputed on every reboot-confirm request: true only when DMA_VAR_IS_DUAL_PART_RECOVERY is
	 * 0.
	 */
	private boolean mShouldForceReboot;

	private AlertDialog getDialog() {
		Log.d(LOG_TAG, "RequestRebootConfirm: +getDialog");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so Back cannot close the dialog; OK is the only way out, and it always
		// sends the accept event.
		builder.setMessage(getString(R.string.scomo_title))
				.setIcon(R.drawable.ic_menu_rb)
				.setTitle(getString(R.string.reboot_popup)).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendEvent(new Event("D2B_SCOMO_ACCEPT"));
							}
						});

		Log.d(LOG_TAG, "RequestRebootConfirm: -getDialog");
		return builder.create();
	}

	private void showNoForceRebootScreen() {
		Log.d(LOG_TAG, "RequestRebootConfirm: +showNoForceRebootScreen");

		setContentView(R.layout.reboot_needed_message);
		((TextView) findViewById(R.id.RebootConfirmText))
				.setText(R.string.reboot_no_force_popup);
		((Button) findViewById(R.id.rebootDismissButton)).setText(getString(R.string.ok));

		Log.d(LOG_TAG, "RequestRebootConfirm: -showNoForceRebootScreen");
	}

	@Override
	protected void setActiveView(boolean isActive, Event ev) {
		Log.d(LOG_TAG, "RequestRebootConfirm: +setActiveView");

		if (ev.getName().equals(B2D_SCOMO_REBOOT_CONFIRM_REQUEST)) {
			
			// Only the value 1 counts as set, so 0, 2 or any other value reads as false.
			boolean isSilentCampaign = ev.getVarValue("DMA_VAR_SCOMO_ISSILENT") == 1;
			boolean isCriticalCampaign = ev.getVarValue("DMA_VAR_SCOMO_CRITICAL") == 1;

			mShouldForceReboot = (ev
					.getVarValue("DMA_VAR_IS_DUAL_PART_RECOVERY") == 0);

			if ((isSilentCampaign || isCriticalCampaign)
					&& mShouldForceReboot) {
				Log.d(LOG_TAG, "RequestRebootConfirm: forced reboot in silent or critical campaign");

				sendEvent(new Event("D2B_SCOMO_ACCEPT"));
				return;
			} else {
				// Stops repeated requests from stacking dialogs, but only after a dialog is built;
				// the no-force screen leaves mDialog null, so each request redraws it.
				if (mDialog == null) {

					if (mShouldForceReboot) {
						Log.d(LOG_TAG, "RequestRebootConfirm: forced reboot");

						mDialog = getDialog();
						mDialog.show();
						setVisible(true);
					} else {
						Log.d(LOG_TAG, "RequestRebootConfirm: showing no force reboot screen");

						showNoForceRebootScreen();
					}
				}
			}
		}

		Log.d(LOG_TAG, "RequestRebootConfirm: -setActiveView");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void doSetVisible(boolean isVisible) {
	}

	public void onDismissButtonClicked(View view) {
		Log.d(LOG_TAG, "RequestRebootConfirm: +onDismissButtonClicked");

		// Moves the user to the launcher without sending any event, so the update still waits for
		// a reboot.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	public void onRebootNowButtonClicked(View view) {
		Log.d(LOG_TAG, "RequestRebootConfirm: +onRebootNowButtonClicked");

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A null reason asks for a plain reboot; the caller needs the system reboot permission.
		pm.reboot(null);
	}
}
