package com.renbevex.swm_common.descmo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.renbevex.swm_common.DmcDeviceAdminReceiver;

import java.util.List;

/*
 * The Descmo profile-case interface will handle all the DDI operations, using the Descmo interface.
 * 
 * When writing a Descmo handler, a developer will inherit his handler from this class;
 * by default every operation reports NOT_SUPPORTED.
 */

public class DescmoProfileHandlerGeneric implements DescmoProfileHandler {

    /**
     * The tag is the class name plus the instance hash in hex, for example "Name(ff)" for hash
     * 255.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName() + "(" + Integer.toHexString(this.hashCode()) + ")";

    protected Context mContext;

    protected DevicePolicyManager mDpm;
    protected ComponentName mAdminName;

    public DescmoProfileHandlerGeneric(Context context) {
        super();
        mContext = context;
        mDpm = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminName = new ComponentName(mContext, DmcDeviceAdminReceiver.class);
    }

    /**
     * Subclasses that need the async interface should use DescmoProfileAsyncHandlerGeneric
     * instead.
     */
    public boolean isAsync() {
        return false;
    }

    /**
     * Returns null rather than an empty list, so callers must handle null.
     */
    public List<String> getRequiredPermissions() {
        return null;
    }

    public void stopOperation() {
        // The default implementation is empty
    }

    public DescmoResult set(String featureType, String feature, Properties properties) {
        return DescmoResult.NOT_SUPPORTED;
    }

    public ResultProperties get(String featureType, String feature, Properties properties) {
        // This result carries no detail text, so its toString() returns null.
        return ResultProperties.SimpleResultBuilder.getBuilder(DescmoResult.NOT_SUPPORTED).build();
    }

    public DescmoResult action(String featureType, String feature, Properties properties) {
        return DescmoResult.NOT_SUPPORTED;
    }
}
