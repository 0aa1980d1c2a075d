/*
 * Reports the devices bonded with the local Bluetooth adapter as a list result. get reads the
 * default adapter's bonded set and turns each device into a Properties record holding its name,
 * its bond state and its device type as words. It adds these records one at a time to a list
 * builder for the PairedDevices property. The result is SUCCESS once the loop ends, and FAILED
 * when there is no adapter or a SecurityException is thrown. getRequiredPermissions names the
 * BLUETOOTH permission.
 */
package com.renbevex.swm_common.descmo.handlers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GetBluetoothPairedDevicesHandler extends DescmoProfileHandlerGeneric {
    public static final String FEATURE_NAME = "BluetoothPairedDevices";
    public static final String FEATURE_METHOD = "getBluetoothPairedDevices";
    private static final String DEVICE_LIST_PROP_NAME = "PairedDevices";
    private static final String DEVICE_NAME_PROP_NAME = "DeviceName";
    private static final String DEVICE_TYPE_PROP_NAME = "DeviceType";
    private static final String BOND_STATE_PROP_NAME = "BondState";
    
    private static final String[] PERMISSIONS = {android.Manifest.permission.BLUETOOTH};
    
    public GetBluetoothPairedDevicesHandler(Context context) {
        super(context);
    }
    
    /**
     * This function is used to get information about Bluetooth Paired devices 
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value - not needed
     * @return the attributes status and the paired devices structure
     */
    @Override
    public ResultProperties get(String domain, String feature, Properties attributeProperties) {
        Log.d(LOG_TAG, "+GetPairedDevices");
        // The builder is created before the try so that the no-adapter return and the catch can
        // still build a result from it; on failure it keeps any records added before the
        // exception.
        ResultProperties.ListBuilder builder = ResultProperties.ListBuilder.getBuilder(DEVICE_LIST_PROP_NAME);
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter.
            if (btAdapter == null) {
                return builder.setResult(DescmoHandler.DescmoResult.FAILED).build();
            }
            // An empty bonded set skips the loop and yields SUCCESS with an empty list.
            Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iter = bondedDevices.iterator();
            while (iter.hasNext()) {
                BluetoothDevice device = iter.next();
                Properties props = new Properties();
                Log.d(LOG_TAG, "paired device name: " + device.getName());
                props.put(DEVICE_NAME_PROP_NAME, device.getName());
                int state = device.getBondState();
                Log.d(LOG_TAG, "paired device state: " + state);
                // Any state other than BOND_BONDED or BOND_BONDING, BOND_NONE included, is
                // reported as none.
                if (state == BluetoothDevice.BOND_BONDED) {
                    props.put(BOND_STATE_PROP_NAME, "bonded");
                } else if (state == BluetoothDevice.BOND_BONDING) {
                    props.put(BOND_STATE_PROP_NAME, "bonding");
                } else {
                    props.put(BOND_STATE_PROP_NAME, "none");
                }
                int type = device.getType();
                Log.d(LOG_TAG, "paired device type: " + type);
                // A device whose getType returns DEVICE_TYPE_DUAL is stored as dual;
                // DEVICE_TYPE_UNKNOWN or any unmatched value becomes unknown.
                if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    props.put(DEVICE_TYPE_PROP_NAME, "classic");
                } else if(type == BluetoothDevice.DEVICE_TYPE_LE) {
                    props.put(DEVICE_TYPE_PROP_NAME, "LE");
                } else if(type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    props.put(DEVICE_TYPE_PROP_NAME, "dual");
                } else {
                    props.put(DEVICE_TYPE_PROP_NAME, "unknown");
                }
                // One record per device, so the list order follows the iteration order of the
                // returned Set.
                builder.addListProperties(props);
            }
            // Set only after the loop finishes, so an exception partway through never reports
            // SUCCESS.
            builder.setResult(DescmoHandler.DescmoResult.SUCCESS);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security exception raised", e);
            // Only SecurityException is caught; the result is FAILED, but records added before the
            // throw stay in the list.
            builder.setResult(DescmoHandler.DescmoResult.FAILED);
        }
        return builder.build();
    }

    @Override
    public List<String> getRequiredPermissions() {
        // Arrays.asList is a view over the shared static array, and the unmodifiable wrapper stops
        // callers from writing through it into PERMISSIONS.
        return Collections.unmodifiableList(Arrays.asList(PERMISSIONS));
    }
}
