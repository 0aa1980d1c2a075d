package com.renbevex.swm_common.descmo.handlers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

/**
 * Reports the storage encryption policy as "on" or "off" only; there is no separate value for
 * unsupported.
 */
public class GetEncryptionPolicyHandler extends DescmoProfileHandlerGeneric {
    public static final String FEATURE_NAME = "Encryption";
    private static final String APPLY_ENCRYPTION_PROP_NAME = "ApplyEncryption";

    public GetEncryptionPolicyHandler(Context context) {
        super(context);
    }
    
    /**
     * This function is used to get information about Encryption policy 
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value - not needed
     * @return the attributes status and the feature value
     */
    @Override
    public ResultProperties get(String domain, String feature, Properties attributeProperties) {
        Properties props = new Properties();
        // The key is seeded empty before the builder is created, the same way the other map
        // handlers do it.
        props.put(APPLY_ENCRYPTION_PROP_NAME, "");
        ResultProperties.MapBuilder builder = ResultProperties.MapBuilder.getBuilder(props);
        
        int status = mDpm.getStorageEncryptionStatus();
        Log.d(LOG_TAG, String.format("getStorageEncryptionStatus returned %x", status));
        
        // The active states (per-user included) count as "on"; inactive, activating and
        // unsupported all become "off".
        if (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
            status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY ||
            status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
            builder.put(APPLY_ENCRYPTION_PROP_NAME, "on");
        } else {
            builder.put(APPLY_ENCRYPTION_PROP_NAME, "off");
        }
        // Always SUCCESS, since no exception is caught here and "off" also covers unsupported
        // devices.
        return builder.setResult(DescmoHandler.DescmoResult.SUCCESS).build();
    }
}
