package com.renbevex.swm_common.descmo;

import android.content.Context;

import com.renbevex.swm_common.descmo.handlers.GetBluetoothPairedDevicesHandler;
import com.renbevex.swm_common.descmo.handlers.GetBluetoothStatusHandler;
import com.renbevex.swm_common.descmo.handlers.GetEncryptionPolicyHandler;
import com.renbevex.swm_common.descmo.handlers.SetBluetoothDiscoverableHandler;
import com.renbevex.swm_common.descmo.handlers.SetBluetoothStatusHandler;
import com.renbevex.swm_common.descmo.handlers.SetEncryptionPolicyHandler;
import com.renbevex.swm_common.descmo.handlers.SetPasswordPolicyHandler;

public class DescmoHandlerFactoryGeneric implements DescmoHandlerFactory {
    /**
     * Function to create a generic {@link DescmoHandler}, which handles several features for a DDI
     * 
     * @param featureType The feature type for which is the setting is relevant.
     * @param feature The feature for which is the setting is relevant.
     * @param descmoOperationName The B2D operation for which is the setting is relevant.
     * 
     * @return A {@link DescmoHandler} to handle the request.
     */
    public DescmoHandler getDescmoHandler(String featureType, String feature, String descmoOperationName, Context context) {
        DescmoHandler descmoHandler = null;
        // Any operation name under Password, including a get, gets the password policy handler.
        if ("Password".equals(featureType)){
            descmoHandler = new SetPasswordPolicyHandler(context);
        }else if("Encryption".equals(featureType))
        {
            // An Encryption request with any other operation name falls through to the generic
            // handler.
            if("B2D_DESCMO_SET_FEATURE".equals(descmoOperationName))
            {
                descmoHandler = new SetEncryptionPolicyHandler(context);
            }
            else if("B2D_DESCMO_GET_FEATURE".equals(descmoOperationName))
            {
                descmoHandler = new GetEncryptionPolicyHandler(context);
            }
        }else if("BluetoothStatus".equals(featureType))
        {
            if("B2D_DESCMO_GET_FEATURE".equals(descmoOperationName))
            {
                descmoHandler = new GetBluetoothStatusHandler(context);
            }
            else if ("B2D_DESCMO_SET_FEATURE".equals(descmoOperationName))
            {
                if ("setBluetoothStatus".equals(feature))
                {
                    descmoHandler = new SetBluetoothStatusHandler(context);
                }
                else if ("setBluetoothDiscoverable".equals(feature))
                {
                    descmoHandler = new SetBluetoothDiscoverableHandler(context);  
                }
            }
        }else if("getBluetoothPairedDevices".equals(feature))
        {
            descmoHandler = new GetBluetoothPairedDevicesHandler(context);  
        }
        
        // This catches every unmatched combination, so callers always get a handler that reports
        // NOT_SUPPORTED rather than null.
        if(descmoHandler == null) {
            descmoHandler = new DescmoProfileHandlerGeneric(context);
        }
        
        return descmoHandler;
    }
}
