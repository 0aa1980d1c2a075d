/*
 * Handles an install request by reading the correlator, component id and install phase, running
 * the matching plan file's commands if one exists, and reporting a numeric result under the same
 * correlator. PlanFileReader decides whether the file exists, parses it and runs it; this handler
 * only turns that outcome into a result code. Any missing input var ends the handler with no reply
 * at all.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;
import com.renbevex.client.PlanFileReader;

import java.io.IOException;

public class EcuInstallCompRequestHandler extends EventHandler {

    private static final String LOG_TAG="EcuInstallCompRequestHandler";

    public EcuInstallCompRequestHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_ECU_INSTALL_COMP_REQUEST");
        int correlator;
        try {
            correlator = event.getVar("DMA_VAR_CORRELATOR").getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_CORRELATOR is missing");
            return;
        }

        String scomo_dc_id;
        try {
            scomo_dc_id = new String(event.getVar("DMA_VAR_SCOMO_DC_ID").getStrValue(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG,"DMA_VAR_SCOMO_DC_ID is missing");
            return;
        }

        int phase;
        try {
            // The phase and the component id together select which plan file is looked up below.
            phase = event.getVarValue("DMA_VAR_INS_PHASE");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG,"DMA_VAR_INS_PHASE is missing");
            return;
        }

        // Stays 0 when no plan file exists, which reports the same result as a successful run; a
        // plan file that cannot be read reports the generic install failure, 513.
        int res = 0;
        try {
            if( PlanFileReader.isPlanFileExist(scomo_dc_id, phase) ) {
                Log.d(LOG_TAG,"Execute plan file");
                // Whatever performCommands returns is sent unchanged as the install result.
                res = PlanFileReader.performCommands(PlanFileReader.getCommandsFromPlanFile(scomo_dc_id, phase));
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            res = 513;
        }

        Event responseEvent = new Event("D2B_SCOMO_INSTALL_RESULT")
                .addVar(new EventVar("DMA_VAR_CORRELATOR", correlator))
                .addVar(new EventVar("DMA_VAR_SCOMO_INSTALL_COMP_RESULT", res));

        clientService.sendEvent(responseEvent);
    }
}
