/*
 * Answers a next-component request with the one component id mapped from the installer type, and
 * always reports that no further component follows. The installer type is required; if it is
 * absent, the request is logged and dropped.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;

public class EcuGetNextCompRequestHandler extends EventHandler {

    private static final String LOG_TAG="EcuGetNextCompRequestHandler";

    public EcuGetNextCompRequestHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_ECU_GET_NEXT_COMP_REQUEST");

        int installer_type;
        try {
            installer_type = event.getVar("DMA_VAR_INSTALLER_TYPE").getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_INSTALLER_TYPE is missing");
            return;
        }

        String dcId="";
        // Installer types 0x140 to 0x143 (320 to 323) each map to one fixed id; any other type
        // sends an empty id rather than failing.
        switch(installer_type) {
            case 0x140:
                dcId = "RB_AUTO;;CAN00x08;;ecu_100";
                break;
            case 0x141:
                dcId = "RB_AUTO;;MOST04x12;;ecu_101";
                break;
            case 0x142:
                dcId = "RB_AUTO;;MOST03x12;;ecu_103";
                break;
            case 0x143:
                dcId = "RB_AUTO;;MOST03x13;;ecu_104";
                break;
        }


        // Has-next is fixed at 0, so each installer type yields a list of exactly one component.
        Event responseEvent = new Event("D2B_GET_NEXT_COMP_RESPONSE")
                .addVar(new EventVar("DMA_VAR_INSTALLER_TYPE", installer_type))
                .addVar(new EventVar("DMA_VAR_SCOMO_DC_ID", dcId))
                .addVar(new EventVar("DMA_VAR_DIL_HAS_NEXT", 0));

        clientService.sendEvent(responseEvent);
    }
}
