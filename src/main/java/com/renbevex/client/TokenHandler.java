/*
 * Answers token events from the backend. A token request goes to a TokenProvider with the device
 * id and session type, and the reply is sent back as D2B_ETP_TOKEN_RESPONSE. A token notification
 * is passed to the provider only when it reports an expired token.
 */
package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.tokenProvider.TokenProvider;
import com.renbevex.tokenProvider.TokenProviderResponse;

public class TokenHandler extends EventHandler
{
	
	 private static final String TAG = "TokenHandler";
	 public  static final int TOKEN_EXPIRED = 0;
	 
	 public static final String B2D_ETP_TOKEN_NOTIFICATION = "B2D_ETP_TOKEN_NOTIFICATION";
	 public static final String B2D_ETP_TOKEN_REQUEST      = "B2D_ETP_TOKEN_REQUEST";
	
	public TokenHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected void genericHandler(Event e) {

		// A new provider is built for every event, so it keeps no state between calls here.
		TokenProvider tokenProvider = new TokenProvider(ctx);
		// Read before branching because both branches use it, and the response echoes it back
		// unchanged.
		int sessionType = e.getVarValue("DMA_VAR_ETP_SESSION_TYPE");

		if (B2D_ETP_TOKEN_REQUEST.equals(e.getName())) {
			TokenProviderResponse response = tokenProvider.tokenRequest(
					Ipl.getDeviceId(ctx), sessionType);

			// A null response sends no reply; the backend only gets silence and a log line.
			if (response != null) {
				// The reply is sent by casting ctx to ClientService, so this handler must be built
				// with that service as its context, or the cast throws ClassCastException.
				Event out = new Event("D2B_ETP_TOKEN_RESPONSE")
						.addVar(new EventVar("DMA_VAR_ETP_RESULT",
								response.getResult()))
						.addVar(new EventVar("DMA_VAR_ETP_TOKEN",
								response.getToken()))
						.addVar(new EventVar(
								"DMA_VAR_ETP_SESSION_TYPE", sessionType));

				((ClientService) ctx).sendEvent(out);

			} else

				Log.e(TAG, "DevID: " + Ipl.getDeviceId(ctx) + " sessionType: "
						+ sessionType + " Event " + "D2B_ETP_TOKEN_RESPONSE" + " not sent!");
		}
		else if (B2D_ETP_TOKEN_NOTIFICATION.equals(e.getName()))
		{
			
		   int token_notification_type  = e.getVarValue("DMA_VAR_ETP_NOTIFICATION_TYPE");
		   // Only the value 0 is passed on; any other type is logged and dropped.
		   if (token_notification_type == TOKEN_EXPIRED)
		   {
			   tokenProvider.notify(TOKEN_EXPIRED, sessionType);
		       Log.d(TAG, "Token notification: token expired");
		   }
		   else 
			   Log.d(TAG, "Token notification: Unknown notification type");
		}
     
	}
}
