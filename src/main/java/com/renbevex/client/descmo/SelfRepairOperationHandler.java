/*
 * Starts a health check when a self-repair action is requested, and reports through get whether it
 * was handled. action clears the HEALTH_CHECK_HANDLED_BY_SMM flag in the private RenbeVex
 * preferences. It then sends a D2B_SELF_REPAIR_HEALTH_CHECK_START event to ClientService. get
 * reports SUCCESS if the flag is true and FAILED otherwise, then clears the flag. Nothing in this
 * class sets the flag to true.
 */
package com.renbevex.client.descmo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmClient;
import com.renbevex.client.ClientService;
import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

public class SelfRepairOperationHandler extends DescmoProfileHandlerBase {

    private static final String LOG_TAG = "SelfRepairOperationHandler";
    /**
     * Static, so it holds the context of the most recently constructed instance and hides the base
     * class field of the same name.
     */
    private static Context mContext;

    public static final String SELF_REPAIR_ACTION_NAME = "ACTION_SELF_REPAIR";
    public static final String HEALTH_CHECK_HANDLED_BY_SMM = "HEALTH_CHECK_HANDLED_BY_SMM";
    public static final String SELF_REPAIR_CHECK_START_EVENT_NAME = "D2B_SELF_REPAIR_HEALTH_CHECK_START";

    public SelfRepairOperationHandler(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public DescmoHandler.DescmoResult action(String featureName, String actionName, Properties properties) {

        SharedPreferences odmSettings = mContext.getSharedPreferences("RenbeVex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = odmSettings.edit();
        // The flag is cleared before the start event goes out, so a true left over from an earlier
        // check is not credited to this one; commit writes synchronously.
        editor.putBoolean(HEALTH_CHECK_HANDLED_BY_SMM, false);
        editor.commit();

        Event healthCheckEvent = new Event(SELF_REPAIR_CHECK_START_EVENT_NAME);
        healthCheckEvent.addVar(new EventVar("DMA_VAR_HEALTH_CHECK_INITIATOR", 0x0));
        SmmClient.sendEventToSmmService(mContext, ClientService.class, healthCheckEvent);

        return DescmoHandler.DescmoResult.SUCCESS;
    }

    @Override
    public ResultProperties get(String featureName, String methodName, Properties properties) {
        Log.d(LOG_TAG, "SelfRepairOperationHandler getting...");
        ResultProperties.MapBuilder builder = ResultProperties.MapBuilder.getBuilder(properties);
        SharedPreferences odmSettings = mContext.getSharedPreferences("RenbeVex", Context.MODE_PRIVATE);
        // A flag that was never stored reads as false, giving FAILED.
        builder.setResult(odmSettings.getBoolean(HEALTH_CHECK_HANDLED_BY_SMM, false)?DescmoHandler.DescmoResult.SUCCESS:DescmoHandler.DescmoResult.FAILED);
        // Clearing after reading means each true is reported once: a second get with no new
        // handling returns FAILED.
        SharedPreferences.Editor editor = odmSettings.edit();
        editor.putBoolean(HEALTH_CHECK_HANDLED_BY_SMM, false);
        editor.commit();
        return builder.build();
    }
}
