/*
 * Answers an attribute request by echoing the attribute type, component id and installer type, and
 * adding a fixed attribute value chosen by type. Each of the three input vars is required; the
 * first one found missing is logged and the handler returns without any reply. The reply always
 * says that no component is missing.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;

public class EcuGetAttrRequestHandler extends EventHandler {

    private static final String LOG_TAG="EcuGetAttrRequestHandler";
    public EcuGetAttrRequestHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_ECU_GET_ATTR_REQUEST");

        int attr_type;
        try {
            attr_type = event.getVar("DMA_VAR_ATTR_TYPE").getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_ATTR_TYPE is missing");
            return;
        }

        String scomo_dc_id;
        try {
            // The var's bytes are decoded as UTF-8, and a missing var and a failed decode both end
            // in this catch.
            scomo_dc_id = new String(event.getVar("DMA_VAR_SCOMO_DC_ID").getStrValue(), "UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_SCOMO_DC_ID is missing");
            return;
        }

        int installer_type;
        try {
            installer_type = event.getVar("DMA_VAR_INSTALLER_TYPE").getValue();
        } catch (Exception e) {
            Log.e(LOG_TAG,"DMA_VAR_INSTALLER_TYPE is missing");
            return;
        }

        String attr_data="";
        // Type 0 gives "Firmware" and type 2 gives "1"; any other type, such as 1, matches no case
        // and sends the empty string.
        switch(attr_type) {
            case 0:
                attr_data = "Firmware";
                break;
            case 2:
                attr_data = "1"; //expect true
                break;
        }


        Event responseEvent = new Event("D2B_GET_ATTR_RESPONSE")
                .addVar(new EventVar("DMA_VAR_ATTR_TYPE", attr_type))
                .addVar(new EventVar("DMA_VAR_SCOMO_DC_ID", scomo_dc_id))
                .addVar(new EventVar("DMA_VAR_INSTALLER_TYPE", installer_type))
                .addVar(new EventVar("DMA_VAR_ATTR_DATA", attr_data))
                .addVar(new EventVar("DMA_VAR_IS_COMP_MISSING", 0));

        clientService.sendEvent(responseEvent);
    }

}
