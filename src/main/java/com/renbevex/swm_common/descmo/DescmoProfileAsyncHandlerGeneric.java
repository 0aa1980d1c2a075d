/*
 * Default asynchronous handler whose get, set and action calls each return null at once and later
 * report NOT_SUPPORTED through the registered callback. The report is posted to the calling
 * thread's message queue, so it arrives only after the call has returned. The callback field is
 * read when the report runs, not when it is posted: a callback set before then receives it, and a
 * stopOperation call that clears it first suppresses the report.
 */
package com.renbevex.swm_common.descmo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renbevex.swm_common.DmcDeviceAdminReceiver;

import java.util.List;

public class DescmoProfileAsyncHandlerGeneric implements DescmoProfileHandlerAsync {
    /**
     * The tag is the concrete class name plus this instance's hash code in hex, so logs from
     * several handler instances can be told apart.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName() + "(" + Integer.toHexString(this.hashCode()) + ")";

    protected Context mContext;

    protected DevicePolicyManager mDpm;
    protected ComponentName mAdminName;

    protected DescmoProfileHandlerAsync.Callback mCallback;

    /**
     * Resolves the device policy service and the admin component once, for subclasses to use; this
     * class itself never reads them.
     */
    public DescmoProfileAsyncHandlerGeneric(Context context) {
        super();
        mContext = context;
        mDpm = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminName = new ComponentName(mContext, DmcDeviceAdminReceiver.class);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the async methods must be called from
     * a thread that has one; the 1 ms delay pushes the callback past the current call.
     */
    private static void delayOperation(final Runnable command) {
        (new Handler()).postDelayed(command, 1);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public List<String> getRequiredPermissions() {
        return null;
    }

    @Override
    public void stopOperation() {
        mCallback = null;
    }

    @Override
    public int getAsyncOperationCode() {
        return -1;
    }

    @Override
    public void handleAsyncOperationResult(int resultCode, Intent data) {
    }

    @Override
    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    @Override
    public Intent asyncGet(String featureType, String feature, Properties properties) {
        delayOperation(new Runnable() {
            public void run() {
                if (null != mCallback)
                    mCallback.onGetOperationDone(ResultProperties.SimpleResultBuilder.getBuilder(DescmoResult.NOT_SUPPORTED).build());
            }
        });
        return null;
    }

    @Override
    public Intent asyncSet(String featureType, String feature, Properties properties) {
        delayOperation(new Runnable() {
            public void run() {
                if (null != mCallback)
                    mCallback.onSetOperationDone(DescmoResult.NOT_SUPPORTED);
            }
        });
        return null;
    }

    @Override
    public Intent asyncAction(String featureType, String feature, Properties properties) {
        delayOperation(new Runnable() {
            public void run() {
                if (null != mCallback)
                    mCallback.onActionOperationDone(DescmoResult.NOT_SUPPORTED);
            }
        });
        return null;
    }
}
