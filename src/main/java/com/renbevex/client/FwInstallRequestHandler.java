/*
 * Starts a dual-partition firmware install for each event it handles. It picks a simulated or real
 * installer from the isABUpdateSimulation resource flag, reads the OTA zip path and install phase
 * from the event, and passes them with the context to install.
 */
package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.client.dualpart.DualPartInstallerImpl;
import com.renbevex.client.dualpart.DualPartInstallerInt;
import com.renbevex.client.dualpart.DualPartInstallerSim;

public class FwInstallRequestHandler extends EventHandler
{
    private static final String LOG_TAG = "FwInstallRequestHandler";
    
    public static final String RESULT_FILE = "/result";

    public FwInstallRequestHandler(Context context)
    {
        super(context);
    }
    
    @Override
    protected void genericHandler(Event event)
    {
        Log.d(LOG_TAG, "genericHandler");
        
        DualPartInstallerInt dualPartInstaller;
        if(ctx.getResources().getBoolean(R.bool.isABUpdateSimulation)){
            dualPartInstaller = new DualPartInstallerSim();
        }
        else{
            dualPartInstaller = new DualPartInstallerImpl();
        }
        // Stays null when the path variable is missing or cannot be read, because any exception
        // while reading it is swallowed; install then receives null.
        String path = null; 
        try
        {
            if(event.getVar("DMA_VAR_OTA_ZIP_FILE_PATH").getStrValue() != null){
                path = new String(event.getVar("DMA_VAR_OTA_ZIP_FILE_PATH").getStrValue());
            }
        }
        catch (Exception e)
        {
        }
        // Read outside the try block, so a failure here is not swallowed the way a path failure
        // is.
        int phaseID = event.getVarValue("DMA_VAR_INS_PHASE");
        dualPartInstaller.install(ctx, path, phaseID);
    }
}
