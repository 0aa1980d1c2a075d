/*
 * Answers a scout request by reading the request's correlator and sending back a scout result that
 * always reports component result 0 with that same correlator; a request without a correlator is
 * logged and dropped with no reply.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;

public class DilEcuScoutRequestHandler extends EventHandler {

    private static final String LOG_TAG="DilEcuScoutRequestHandler";
    public DilEcuScoutRequestHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_ECU_SCOUT_REQUEST");

        int correlator;
        try {
            correlator = event.getVar("DMA_VAR_CORRELATOR").getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_CORRELATOR is missing");
            return;
        }

        // The correlator is echoed back cast to long, and the component result is fixed at 0
        // whatever the request holds.
        Event scoutEvent = new Event("D2B_SCOMO_SCOUT_RESULT")
                .addVar(new EventVar("DMA_VAR_SCOMO_SCOUT_COMP_RESULT", 0))
                .addVar(new EventVar("DMA_VAR_CORRELATOR", (long) correlator));

        clientService.sendEvent(scoutEvent);
    }


}
