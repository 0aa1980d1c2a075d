/*
 * Runs the dspValidation plan file through PlanFileReader and turns its integer result into a pass
 * or fail answer. It also builds the accepted and error events that report that answer. Both
 * isDspValid overloads count a missing plan file as valid and any nonzero return or IOException as
 * invalid. The int overload passes its timeout to both the existence check and the command run.
 */
package com.renbevex.client;

import android.util.Log;

import com.renbevex.app.Event;

import java.io.IOException;

public class DspValidation {
	private final static String LOG_TAG = "DspValidation";
	private final static String VALIDATION_SUCCESS_EVENT = 
			"D2B_DEVICE_SPECIFIC_DATA_ACCEPTED";
	private final static String VALIDATION_FAILED_EVENT = 
			"D2B_DEVICE_SPECIFIC_DATA_ERROR";
	private final static String DSP_VALIDATION_FILE_NAME = "dspValidation";
	
	public DspValidation(){
		
	}
	
	public static boolean isDspValid(){
		boolean validationResult = true; 
        
		// Zero means success. For example, a plan returning 2 makes the result false, while a
		// missing plan leaves the error at 0.
		int returnError = 0;
		boolean isDspValidationPlanExist = isDspValidationPlanExist();
		if (isDspValidationPlanExist){
			try{
			    Log.d(LOG_TAG, "Execute plan file");
				returnError = performDspValidationPlan();
			}
			catch (IOException e) { 
			    Log.d(LOG_TAG, e.getMessage());
			    e.printStackTrace();
				// An IOException is mapped to error code 1, so it fails the same way a failing
				// command does.
				returnError = 1;
			}
		}
		else{
		    Log.d(LOG_TAG, "DSP plan file is missing");
		}
		
		if (returnError != 0)
			validationResult = false;
		
        return validationResult;
	}
	
    /**
     * Same flow as the no-argument version, except that a missing plan file is not logged.
     */
    public static boolean isDspValid(int timeout)
    {
        boolean validationResult = true; 
        
        int returnError = 0;
        boolean isDspValidationPlanExist = isDspValidationPlanExist(timeout);
        if (isDspValidationPlanExist)
        {
            try
            {
                Log.d(LOG_TAG, "Execute plan file");
                returnError = performDspValidationPlan(timeout);
            }
            catch (IOException e) { 
                Log.d(LOG_TAG, e.getMessage());
                e.printStackTrace();
                returnError = 1;
            }
        }
        
        if (returnError != 0)
            validationResult = false;
        
        return validationResult;
    }

	private static boolean isDspValidationPlanExist(){
	    return PlanFileReader.isPlanFileExist(DSP_VALIDATION_FILE_NAME);
	}
	
    private static boolean isDspValidationPlanExist (int timeout)
    {
        return PlanFileReader.isPlanFileExist(DSP_VALIDATION_FILE_NAME, timeout);
    }
	
	private static int performDspValidationPlan() throws IOException{
	    return PlanFileReader.performCommands(DSP_VALIDATION_FILE_NAME);
	}
	   
    private static int performDspValidationPlan (int timeout) throws IOException
    {
        return PlanFileReader.performCommands(DSP_VALIDATION_FILE_NAME, timeout);
    }
	
	/**
	 * Each call builds a new Event, so callers can add variables without touching a shared
	 * instance.
	 */
	public static Event getDspValidationFailedEvent(){
		return new Event(VALIDATION_FAILED_EVENT);
	}
	
	public static Event getDspValidationSuccessEvent(){
		return new Event(VALIDATION_SUCCESS_EVENT);
	}
	
}
