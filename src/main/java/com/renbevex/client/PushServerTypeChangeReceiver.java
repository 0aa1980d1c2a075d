/*
 * Forwards a requested push server type from a broadcast to ClientService as a
 * D2B_PUSHSERVER_CHANGE event, with the value carried in DMA_VAR_NODE_VALUE. Broadcasts with any
 * other action, or without the ServerType extra, are only logged or ignored.
 */
package com.renbevex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmClient;

public class PushServerTypeChangeReceiver extends BroadcastReceiver{
	private static final String LOG_TAG = "pushServerTypeChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.renbevex.swmc.chang_push_server_type".equals(action)){
            String ServerType = intent.getStringExtra("ServerType");
            Log.d(LOG_TAG, "ServerType=" + ServerType);
            if(ServerType != null){
                Event event = new Event("D2B_PUSHSERVER_CHANGE");
                event.addVar(new EventVar("DMA_VAR_NODE_VALUE", ServerType));
                SmmClient.sendEventToSmmService(context, ClientService.class, event);
            }
        }
    }
}
