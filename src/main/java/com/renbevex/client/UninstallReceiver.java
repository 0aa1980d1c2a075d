/*
 * Turns a package-installer uninstall callback into a D2B_SCOMO_REMOVE_COMP_RESULT event for the
 * client service, with result 0 on success and 512 on any other outcome.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmReceive;

public class UninstallReceiver extends SmmReceive
{
	private final static String REMOVE_RESULT_EVENT = "D2B_SCOMO_REMOVE_COMP_RESULT"; 
	private final static String REMOVE_RESULT_VAR   = "DMA_VAR_SCOMO_REMOVE_COMP_RESULT";
	
	  @Override
	    public void onReceive(Context context, Intent intent)
	    {
		  int result = 512; //generic failure
		  int status = -1;
		  String message = "";
		  if(intent != null)
	    	{
	    		// STATUS_SUCCESS is 0, so a missing status extra (default 512) or a null intent
	    		// (status stays -1) both end up as failure.
	    		status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 512);
	    		message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
	    	}
		  if (status == PackageInstaller.STATUS_SUCCESS)
		  {
			  result = 0; 
			
		  }
		  else
		  {
			 
			  Log.d(LOG_TAG, "DmcUninstallReceiver: Failed to uninstall apk: " + message);
			  
		  }
		  // The event is sent in both outcomes, so the service always gets an answer.
		  sendEvent(context, ClientService.class, new Event(REMOVE_RESULT_EVENT).addVar(new EventVar(REMOVE_RESULT_VAR, result)));  
		  Log.i(LOG_TAG, "onReceive DmcUninstallReceiver sending uninstall result: " + result);
	    }
}
