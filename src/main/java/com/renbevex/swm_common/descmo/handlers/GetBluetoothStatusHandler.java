/*
 * Reports the Bluetooth adapter's power state and scan mode as a two-entry map result. get seeds
 * both properties with empty strings and then replaces each one with a word mapped from the
 * adapter's int constants. The result is SUCCESS after both reads, and FAILED when there is no
 * adapter or a SecurityException is thrown. getRequiredPermissions names BLUETOOTH.
 */
package com.renbevex.swm_common.descmo.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetBluetoothStatusHandler extends DescmoProfileHandlerGeneric {
    public static final String FEATURE_NAME = "BluetoothStatus";
    public static final String FEATURE_METHOD = "getBluetoothStatus";
    private static final String STATE_PROP_NAME = "StateEnabled";
    private static final String SCAN_MODE_PROP_NAME = "ScanMode";
    
    private static final String[] PERMISSIONS = {android.Manifest.permission.BLUETOOTH};
        
        
    public GetBluetoothStatusHandler(Context context) {
        super(context);
    }
    
    /**
     * This function is used to get information about Bluetooth status 
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value - not needed
     * @return the attributes status and the feature value
     */
    @Override
    public ResultProperties get(String domain, String feature, Properties attributeProperties) {
        Log.d(LOG_TAG, "+GetBluetoothState");
        Properties props = new Properties();
        // Both keys start empty, so on a failure path the caller still gets StateEnabled and
        // ScanMode, as empty strings rather than missing entries.
        props.put(STATE_PROP_NAME, "");
        props.put(SCAN_MODE_PROP_NAME, "");
        ResultProperties.MapBuilder builder = ResultProperties.MapBuilder.getBuilder(props);
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter.
            if (btAdapter == null) {
                return builder.setResult(DescmoHandler.DescmoResult.FAILED).build();
            }
            int state = btAdapter.getState();
            Log.d(LOG_TAG, "bt state " + state);
            // Each of the four adapter states maps to a word; for example, STATE_TURNING_ON reads
            // as enabling, and any unmatched value yields unknown.
            if (state == BluetoothAdapter.STATE_ON) {
                builder.put(STATE_PROP_NAME, "enabled");
            } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                builder.put(STATE_PROP_NAME, "enabling");
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                builder.put(STATE_PROP_NAME, "disabling");
            } else if (state == BluetoothAdapter.STATE_OFF){
                builder.put(STATE_PROP_NAME, "disabled");
            } else {
                builder.put(STATE_PROP_NAME, "unknown");
            }
            // The same variable is reused, so from here on state holds a SCAN_MODE constant, not
            // an adapter state.
            state = btAdapter.getScanMode();
            Log.d(LOG_TAG, "scan mode " + state);
            // SCAN_MODE_CONNECTABLE_DISCOVERABLE is reported as discoverable, not connectable;
            // unmatched values give unknown.
            if (state == BluetoothAdapter.SCAN_MODE_NONE) {
                builder.put(SCAN_MODE_PROP_NAME, "none");
            } else if (state == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
                builder.put(SCAN_MODE_PROP_NAME, "connectable");
            } else if (state == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
                builder.put(SCAN_MODE_PROP_NAME, "discoverable");
            } else {
                builder.put(SCAN_MODE_PROP_NAME, "unknown");
            }
            builder.setResult(DescmoHandler.DescmoResult.SUCCESS);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security exception raised", e);
            // If getScanMode throws, StateEnabled keeps its mapped word, ScanMode stays empty, and
            // the result is FAILED.
            builder.setResult(DescmoHandler.DescmoResult.FAILED);
        }
        return builder.build();
    }

    @Override
    public List<String> getRequiredPermissions() {
        // Arrays.asList views the static array; the unmodifiable wrapper keeps callers from
        // writing into PERMISSIONS.
        return Collections.unmodifiableList(Arrays.asList(PERMISSIONS));
    }
}
