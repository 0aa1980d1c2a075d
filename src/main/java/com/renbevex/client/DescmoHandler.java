/*
 * Handles events for the ClientService. On B2D_DESCMO_CONFIRM_UI it answers with D2B_SCOMO_ACCEPT
 * when the jsystem_auto_accept_descmo resource flag is true. Any other event, or a false flag, is
 * ignored.
 */
package com.renbevex.client;

import android.content.Context;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;

public class DescmoHandler extends EventHandler{
    
    final static String B2D_DESCMO_CONFIRM_UI = "B2D_DESCMO_CONFIRM_UI";     
    
    final static String LOG_TAG = "DescmoHandler";
    
    DescmoHandler(Context context) {
        super(context);
    }
    
    @Override
    protected void genericHandler(Event event) {
        // The cast requires the handler's context to be a ClientService; any other Context throws
        // ClassCastException on the first event.
        ClientService clientService = (ClientService)ctx;
        
        if(event.getName().equals(B2D_DESCMO_CONFIRM_UI)){
            if(ctx.getResources().getBoolean(R.bool.jsystem_auto_accept_descmo)){
                clientService.sendEvent(new Event("D2B_SCOMO_ACCEPT"));
            }
        }
    }
}
