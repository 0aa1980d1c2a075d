/*
 * Turns an error event into a notification builder: Data Saver events get a one-time dedicated
 * notice gated by a stored flag, and any other event gets a dismissible generic error notice.
 */
package com.renbevex.client.uialerts;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.FlowManager;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.DataSaverUtils;
import com.renbevex.client.R;
import com.renbevex.client.ui.DataSaverNotification;

public class ErrorNotifyHandler extends EventHandler{

	protected final String LOG_TAG = "ErrorNotifyHandler::";
	
	public ErrorNotifyHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected NotificationBuilder notificationHandler(Event event, int reqId) throws CancelNotif{
	
		Log.d(LOG_TAG, "event name: "+event.getName());
		
		if(DataSaverNotification.isDataSaverCase(ctx, event)){
			if(DataSaverUtils.getDataSaverShouldNotifyFlag(ctx)){
				NotificationBuilder builder = DataSaverNotification.build(ctx,R.string.datasaver_whitelist_req_notif_title, R.string.datasaver_whitelist_req_notif_msg);
				// Clearing the flag makes this a one-shot notice: later Data Saver events take the
				// null branch until the flag is set true again.
				DataSaverUtils.setDataSaverShouldNotifyFlag(ctx, false);
				return builder;
			}
			else{
				Log.d(LOG_TAG, "notificationHandler=> Data Saver notification is displayed");
				// Returning null skips the generic error builder below as well.
				return null;
			}
		}
			
		NotificationBuilder builder = NotificationBuilder.getInstance(ctx);
		
		// With ongoing off and auto-cancel on, the user can dismiss it and tapping removes it; the
		// tap intent carries reqId.
		builder.setContentTitleId(R.string.app_name)
		.setContentTextId(R.string.error_msg)
		.setTickerId(R.string.error_msg)
		.setSmallIcon(R.drawable.ic_notify_rb)
		.setOngoing(false)
		.setAutoCancel(true)
		.setContentIntent(FlowManager.getReturnToFgIntent(ctx,reqId));
		
		return builder;
	}	
}
