/*
 * Replies to a hardware sync request with one fixed ECU record, the same MOST03x12 entry the
 * ready-to-sync handler announces, and marks it as the last record.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;

public class SyncEcuHwRequestHandler extends EventHandler {

    private static final String LOG_TAG="SyncEcuHwRequestHandler";
    public SyncEcuHwRequestHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_SYNC_ECU_HW_REQUEST");

        // The has-next flag is given as the string "0", unlike the numeric 0 used for flags
        // elsewhere in this package.
        Event allEcuSyncResponse = new Event("D2B_SYNC_ECU_HW_RESPONSE")
                .addVar(new EventVar("DMA_VAR_ECU_HW_ID", "MOST03x12"))
                .addVar(new EventVar("DMA_VAR_ECU_HW_SERIAL", "12341234"))
                .addVar(new EventVar("DMA_VAR_ECU_HW_PART", "ERH-123GEN"))
                .addVar(new EventVar("DMA_VAR_ECU_HW_ADDR", "MOST03x12"))
                .addVar(new EventVar("DMA_VAR_ECU_HAS_NEXT_HW", "0"));

        clientService.sendEvent(allEcuSyncResponse);
    }
}
