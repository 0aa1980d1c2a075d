/*
 * Answers any event it receives by running the DSP validation plan and sending
 * D2B_DEVICE_SPECIFIC_DATA_ACCEPTED or D2B_DEVICE_SPECIFIC_DATA_ERROR through ClientService; the
 * event itself is never read.
 */
package com.renbevex.client;

import android.content.Context;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;

public class DspValidationEventHandler extends EventHandler{

	public DspValidationEventHandler(Context context) {
		super(context);
	}

	@Override
	protected void genericHandler(Event event) {
		ClientService clientService = (ClientService)ctx;
	    if(DspValidation.isDspValid()){
	    	clientService.sendEvent(DspValidation.getDspValidationSuccessEvent());
	    }
	    else{
	    	clientService.sendEvent(DspValidation.getDspValidationFailedEvent());
	    }
	}
}
