/*
 * Makes the Bluetooth adapter discoverable by asking the user, using the asynchronous handler
 * protocol. asyncSet either reports its outcome at once through mCallback and returns null, or
 * returns an ACTION_REQUEST_DISCOVERABLE intent. getAsyncOperationCode supplies the request code
 * for that intent. handleAsyncOperationResult takes the request's result code and turns the user's
 * answer into CANCELED or SUCCESS.
 */
package com.renbevex.swm_common.descmo.handlers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileAsyncHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetBluetoothDiscoverableHandler extends DescmoProfileAsyncHandlerGeneric {
    public static final String FEATURE_NAME = "BluetoothStatus";
    public static final String FEATURE_METHOD = "setBluetoothDiscoverable";
    private static final String SCAN_MODE_PROP_NAME = "ScanMode";
    /**
     * Request code returned by getAsyncOperationCode for the discoverability request.
     */
    private static final int ASK_FOR_DISCOVERABILITY = 89;
    
    private static final String[] PERMISSIONS = {android.Manifest.permission.BLUETOOTH};
        
        
    public SetBluetoothDiscoverableHandler(Context context) {
        super(context);
    }
    
    /**
     * This function is used to set discoverability in user's transparency 
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value
     * @return the attributes status and inform if success immediately
     */
    @Override
    public Intent asyncSet(String domain, String feature, Properties attributeProperties) {
        Log.d(LOG_TAG, "+SetBluetoothDiscoverable");
        Intent intent = null;
        try {
            // A missing ScanMode defaults to empty, so anything but the exact string discoverable
            // counts as a request not to be discoverable and succeeds without touching the
            // adapter.
            String mode = attributeProperties.getString(SCAN_MODE_PROP_NAME, "");
            boolean openDiscoverabilityDialog = mode.equals("discoverable");
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!openDiscoverabilityDialog) {
                Log.d(LOG_TAG, "Don't enable discoverability");
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
            } else {
                // A device without Bluetooth has no adapter. When the adapter is already
                // discoverable no dialog is shown, and the operation completes at once.
                if (btAdapter == null) {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                } else if (openDiscoverabilityDialog && btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    Log.d(LOG_TAG, "Already discoverable");
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
                } else {
                    Log.d(LOG_TAG, "Ask user for enable discoverability");
                    // No duration extra is set, so the system's default discoverable duration
                    // applies.
                    intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                }
            }
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security exception raised", e);
            mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
        }
        // Non-null only in the dialog branch; every other path has already called
        // onSetOperationDone, so a null return means the operation is finished.
        return intent;
    }

    @Override
    public List<String> getRequiredPermissions() {
        return Collections.unmodifiableList(Arrays.asList(PERMISSIONS));
    }

    @Override
    public int getAsyncOperationCode() {
        return ASK_FOR_DISCOVERABILITY;
    }
    
    @Override
    public void handleAsyncOperationResult(int resultCode, Intent resultIntent) {
        Log.d(LOG_TAG, "SetBluetoothDiscoverable user response" );
        if (mCallback != null) {
            // For this request the result code carries the granted duration in seconds, and
            // RESULT_CANCELED means the user declined; for example, a code of 120 logs 120 seconds
            // and reports SUCCESS.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(LOG_TAG, "User rejected request for discoverability");
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.CANCELED);
            } else {
                Log.d(LOG_TAG, String.format("Discoverability enabled for %d seconds", resultCode));
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
            }
        }
    }
        
}
