/*
 * Answers three dual-partition requests from the event loop: current partition, partition
 * validation and install abort. Each answer is a reply event sent through ClientService. For every
 * event it builds a fresh installer: the simulated one when the isABUpdateSimulation resource is
 * set, and the system-service one otherwise. Event names it does not know get no reply.
 */
package com.renbevex.client.dualpart;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;
import com.renbevex.client.R;

public class DualPartitionEventsHandler extends EventHandler {

    private final String TAG = "DualPartitionEventsHandler";

    public static final String B2D_DUAL_PART_ABORT_INSTALLATION =
            "B2D_DUAL_PART_ABORT_INSTALLATION";

    private final String D2B_DUAL_PART_INSTALL_ABORTED =
            "D2B_DUAL_PART_INSTALL_ABORTED";

    public static final String B2D_DUAL_PART_CURRENT_PARTITION_REQ =
            "B2D_DUAL_PART_CURRENT_PARTITION_REQ";

    private final String D2B_DUAL_PART_CURRENT_PARTITION_RES =
            "D2B_DUAL_PART_CURRENT_PARTITION_RES";

    private final String DMA_VAR_INSTALLED_PARTITION = "DMA_VAR_INSTALLED_PARTITION";

    public static final String B2D_DUAL_PART_VALIDATE_PARTITION =
            "B2D_DUAL_PART_VALIDATE_PARTITION";

    private final String DMA_VAR_COMPONENT_ID = "DMA_VAR_COMPONENT_ID";

    private final String D2B_DUAL_PART_PARTITION_VALIDATED =
            "D2B_DUAL_PART_PARTITION_VALIDATED";

    public DualPartitionEventsHandler(Context ctx) {
        super(ctx);
    }

    @Override
    protected void genericHandler(Event evt) {
        DualPartInstallerInt installerInt;
        // A new installer is built for each event, so no installer state carries over between
        // requests.
        if (ctx.getResources().getBoolean(R.bool.isABUpdateSimulation))
            installerInt = new DualPartInstallerSim();
        else
            installerInt = new DualPartInstallerImpl();

        if (B2D_DUAL_PART_CURRENT_PARTITION_REQ.equals(evt.getName())) {
            Log.d(TAG, " event: B2D_DUAL_PART_CURRENT_PARTITION_REQ");
            int partition = installerInt.getActivePartition();
            Log.d(TAG, " current partition is: " + partition);
            // Replies with the slot number in DMA_VAR_INSTALLED_PARTITION: 0 from the
            // system-service installer when the service is unavailable, and always 1 in
            // simulation.
            Event res = new Event(D2B_DUAL_PART_CURRENT_PARTITION_RES).
                    addVar(new EventVar(DMA_VAR_INSTALLED_PARTITION, partition));
            ((ClientService) ctx).sendEvent(res);
        } else if (B2D_DUAL_PART_VALIDATE_PARTITION.equals(evt.getName())) {
            // Stays -1 when reading the event variables or validating throws, so the reply then
            // reports -1 rather than a validation result.
            int result = -1;
            Log.d(TAG, " event: B2D_DUAL_PART_VALIDATE_PARTITION");
            try {
                int installedPartition = evt.getVarValue(DMA_VAR_INSTALLED_PARTITION);
                Log.d(TAG, " Installed partition is: " + installedPartition);

                int insPhase = evt.getVarValue("DMA_VAR_INS_PHASE");
                result = installerInt.validatePartition(installedPartition, insPhase);
                // Any non-zero result, such as 1 from the system-service installer when the slot
                // did not change, first sends D2B_SCOMO_SET_ERC with this component id and a text
                // noting the failed swap.
                if (result != 0){
                    String componentId = new String (evt.getVarStrValue(DMA_VAR_COMPONENT_ID));
                    Event setERC = new Event("D2B_SCOMO_SET_ERC").
                            addVar(new EventVar("VAR_SCOMO_DC_ID", componentId)).
                            addVar(new EventVar("VAR_SCOMO_ERC",
                                    "Updated successfully but partition swap failed"));

                    ((ClientService)ctx).sendEvent(setERC);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
            // The validated reply is sent whether or not an exception occurred above.
            Event res = new Event(D2B_DUAL_PART_PARTITION_VALIDATED).
                    addVar(new EventVar("DMA_VAR_INSTALL_RESULT", result));
            ((ClientService) ctx).sendEvent(res);
        } else if (B2D_DUAL_PART_ABORT_INSTALLATION.equals(evt.getName())) {
            // cancel stops the service update or, in simulation, writes the files that make the
            // notification service report failure; the aborted reply follows without checking the
            // outcome.
            installerInt.cancel();
            Event res = new Event(D2B_DUAL_PART_INSTALL_ABORTED);
            ((ClientService) ctx).sendEvent(res);
        }
    }
}
