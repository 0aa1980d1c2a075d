package com.renbevex.swm_common.descmo.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileAsyncHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Turns Bluetooth on or off and reports completion only once an ACTION_STATE_CHANGED broadcast
 * shows the requested state.
 */
public class SetBluetoothStatusHandler extends DescmoProfileAsyncHandlerGeneric {
    public static final String FEATURE_NAME = "BluetoothStatus";
    public static final String FEATURE_METHOD = "setBluetoothStatus";
    private static final String STATE_PROP_NAME = "StateEnabled";

    private static final String[] PERMISSIONS = { android.Manifest.permission.BLUETOOTH,
        android.Manifest.permission.BLUETOOTH_ADMIN };
    
    private BluetoothStateReceiver mReceiver = null;

    public SetBluetoothStatusHandler(Context context) {
        super(context);
    }

    /**
     * This function is used to enable or disable bluetooth
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value
     * @return the attributes status and inform if success immediately
     */
    @Override
    public Intent asyncSet(String domain, String feature, Properties attributeProperties) {
        Log.d(LOG_TAG, "+SetBluetoothState");
        try {
            String state = attributeProperties.getString(STATE_PROP_NAME, "");
            // Only the exact value "enabled" turns Bluetooth on; any other value, including a
            // missing one, turns it off.
            boolean enable = state.equals("enabled");
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter.
            if (btAdapter == null) {
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                return null;
            }
            boolean isEnabled = btAdapter.isEnabled();
            if (enable == isEnabled) {
                Log.d(LOG_TAG, "Bluetooth already in proper state");
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
            } else if (enable) {
                Log.d(LOG_TAG, "Attempt to enable bluetooth");
                // The receiver is registered before enable is called so that no state change
                // broadcast is lost; enable is skipped if the sticky broadcast already shows the
                // target state. When the adapter refuses the switch, the state never comes: the
                // receiver is removed and the operation fails.
                if (!setupReceiver(BluetoothAdapter.STATE_ON) && !btAdapter.enable()) {
                    stopOperation();
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                }
            } else {
                Log.d(LOG_TAG, "Attempt to disable bluetooth");
                if (!setupReceiver(BluetoothAdapter.STATE_OFF) && !btAdapter.disable()) {
                    stopOperation();
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                }
            }
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security exception raised", e);
            stopOperation();
            mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
        }
        // Always null: the result is given through the callback, from here or from the broadcast
        // receiver.
        return null;
    }

    @Override
    public List<String> getRequiredPermissions() {
        return Collections.unmodifiableList(Arrays.asList(PERMISSIONS));
    }
    
    private boolean setupReceiver(int expectedState) {
        boolean res = false;
        mReceiver = new BluetoothStateReceiver(expectedState);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // ACTION_STATE_CHANGED is sticky, so registering returns the last broadcast, which lets an
        // already reached state be seen at once.
        Intent intent = mContext.registerReceiver(mReceiver, filter);
        if (intent != null) {
            res = handleIntent(intent, expectedState);
        }
        return res;
    }
    
    private boolean handleIntent(Intent intent, int expectedState) {
        boolean res = false;
        Log.d(LOG_TAG, "Received intent");
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            Log.d(LOG_TAG, "Bt state changed");
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Intermediate states such as turning on are ignored; the receiver stays registered
            // until the expected state arrives.
            if (state == expectedState) {
                res = true;
                Log.d(LOG_TAG, "Bt state changed to " + expectedState);
                // The receiver is unregistered before the callback fires, so a later broadcast
                // cannot report completion a second time.
                stopOperation();
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
            }
        }
        return res;
    }
    
    private class BluetoothStateReceiver extends BroadcastReceiver {
        private int mExpectedState;
        
        public BluetoothStateReceiver(int expectedState) {
            mExpectedState = expectedState;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent, mExpectedState);
        }
    }
    
    @Override
    public void stopOperation() {
        // Safe to call more than once; after the first call mReceiver is null and nothing is
        // unregistered again.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
