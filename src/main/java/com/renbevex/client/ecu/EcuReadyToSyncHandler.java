/*
 * Reacts to a ready-to-sync notification by announcing three fixed ECUs, each as its own
 * ECU-started event, sent one after another. The incoming event's contents are not read.
 */
package com.renbevex.client.ecu;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;

public class EcuReadyToSyncHandler extends EventHandler {

    private static final String LOG_TAG="EcuReadyToSyncHandler";
    public EcuReadyToSyncHandler(Context context) {
        super(context);
    }


    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)ctx;
        Log.v(LOG_TAG,"handling B2D_ECU_READY_TO_SYNC");

        // The events go out in call order; two entries share serial 12341234, and each uses its
        // bus id as both the hardware id and the address.
        sendEvent(clientService, "MOST03x12", "12341234", "ERH-123GEN", "MOST03x12");
        sendEvent(clientService, "CAN00x08", "12341234", "ERH-826PWR", "CAN00x08");
        sendEvent(clientService, "MOST04x12", "serial1", "ENG-555RRZ", "MOST04x12");
    }

    /**
     * Builds one started event from the four given hardware fields and sends it at once.
     */
    private void sendEvent(ClientService clientService, String hwId, String hwSerial, String hwPart, String hwAddr){
        Event ecuStartedEvent = new Event("D2B_ECU_STARTED")
                .addVar(new EventVar("DMA_VAR_ECU_HW_ID", hwId))
                .addVar(new EventVar("DMA_VAR_ECU_HW_SERIAL", hwSerial))
                .addVar(new EventVar("DMA_VAR_ECU_HW_PART", hwPart))
                .addVar(new EventVar("DMA_VAR_ECU_HW_ADDR", hwAddr));
        clientService.sendEvent(ecuStartedEvent);

    }
}
