/*
 * Shows a screen that handles one backend event passed in as serialized bytes and reports the SMS
 * permission state back with events. For B2D_ASK_SMS_PERMISSIONS it shows a rationale dialog, asks
 * for RECEIVE_SMS, and in the result callback sends D2B_SMS_PERMISSION_ASKED and closes. For
 * B2D_GET_SMS_PERMISSION it checks the permission, sends D2B_NO_SMS_PERMISSION only when the
 * permission is missing, and closes at once.
 */
package com.renbevex.client;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.swm_common.permissions.PermissionHandler;

import java.io.IOException;

public class SmsPermissionHandler extends PermissionHandler
{
	private final static int ASYNC_ACTIVITY_REQUEST_CODE = 2;
	private final static String ANDROID_PERMISSION_RECEIVE_WAP = Manifest.permission.RECEIVE_WAP_PUSH;
	private final static String ANDROID_PERMISSION_RECEIVE_SMS = Manifest.permission.RECEIVE_SMS;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent curIntent = this.getIntent();
		// The Event constructor parses these bytes and can throw IOException; the catch below then
		// closes the activity without sending anything.
		byte[] message = curIntent.getByteArrayExtra("eventMsg");
		
		Event event = null;
		try
		{
			event = new Event(message);
			
			Log.d(LOG_TAG, "Handling " + event.getName());
			
			if (event.getName().equals("B2D_ASK_SMS_PERMISSIONS"))
			{
				String message_part1 = getString(R.string.swm_device_permissions_explanation) + "\n\n";
				String message_part2 = getString(R.string.swm_device_permissions_sms);
				DialogInterface.OnClickListener requestSmsPermission = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int id )
					{
						// The request code comes back in onRequestPermissionsResult, so the
						// activity stays open until the user answers the system prompt.
						requestPermissions(new String[] { ANDROID_PERMISSION_RECEIVE_SMS }, ASYNC_ACTIVITY_REQUEST_CODE);
					}
				};
				displayRationalMessage( message_part1.concat( message_part2 ), requestSmsPermission, this );
			}
			else if (event.getName().equals("B2D_GET_SMS_PERMISSION"))
			{
				if (ShouldHandlePermissions() == true)
				{
					// When the permission is already held, nothing is sent to the backend; only a
					// log line is written.
					if (hasPermission(ANDROID_PERMISSION_RECEIVE_SMS, this) == true)
					{
						Log.d(LOG_TAG, "has permission: " + ANDROID_PERMISSION_RECEIVE_SMS);
					}
					else
					{
						// The flag is 1 when ShouldShowRational returns true and 0 otherwise, so
						// the backend can tell whether asking again makes sense.
						if (ShouldShowRational(this, ANDROID_PERMISSION_RECEIVE_SMS) == true)
						{
							sendEvent(new Event("D2B_NO_SMS_PERMISSION").addVar(new EventVar("DMA_VAR_SHOULD_ASK_PERMISSIONS",1)));
						}
						else
						{
							sendEvent(new Event("D2B_NO_SMS_PERMISSION").addVar(new EventVar("DMA_VAR_SHOULD_ASK_PERMISSIONS",0)));
						}
						Log.d(LOG_TAG, "doesn't have permission: " + ANDROID_PERMISSION_RECEIVE_SMS);
					}
				}
				else
				{
					Log.d(LOG_TAG, "Permissions are not supported in this SDK" );
				}
				this.finish();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.finish();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// requestCode and grantResults are ignored, so the same event is sent whether the user
		// granted or denied.
		Log.d(LOG_TAG, "+onRequestPermissionsResult - no need to do anything");
		sendEvent(new Event("D2B_SMS_PERMISSION_ASKED"));
		this.finish();
	}
	@Override
	protected void setActiveView( boolean isActive, Event e )
	{
		//not used
	}

}
