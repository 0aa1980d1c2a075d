/*
 * On any event it receives, records in the app's private RenbeVex preferences that the health
 * check was handled by SMM, using the flag key that SelfRepairOperationHandler defines. The event
 * itself is not inspected.
 */
package com.renbevex.client.self_repair;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.client.descmo.SelfRepairOperationHandler;

public class SelfRepairCampaignInitiatorHandler extends EventHandler {

    private static final String LOG_TAG="SelfRepairCampaignInitiatorHandler";
    /**
     * Static, so each new instance replaces the context that every instance uses.
     */
    private static Context mContext;

    public SelfRepairCampaignInitiatorHandler(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void genericHandler(Event event) {
        Log.d(LOG_TAG,"health check recived by smm.");
        SharedPreferences prefs = mContext.getSharedPreferences("RenbeVex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SelfRepairOperationHandler.HEALTH_CHECK_HANDLED_BY_SMM, true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }
}
