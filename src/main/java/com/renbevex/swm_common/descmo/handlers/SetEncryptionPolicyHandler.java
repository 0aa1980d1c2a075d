/*
 * Applies or clears the storage-encryption policy through the device policy manager and starts
 * device encryption when it is needed. asyncSet reads status and ApplyEncryption and usually
 * settles the operation through mCallback. When storage is inactive and the policy is accepted, it
 * instead returns an ACTION_START_ENCRYPTION intent and marks an operation as in progress.
 * handleAsyncOperationResult ends that operation by re-reading the encryption status.
 * stopOperation clears the policy again and drops the callback while the operation is still in
 * progress. The in-progress flag is the state these three methods share.
 */
package com.renbevex.swm_common.descmo.handlers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileAsyncHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;

public class SetEncryptionPolicyHandler extends DescmoProfileAsyncHandlerGeneric {
    public static final String FEATURE_NAME = "Encryption";
    private static final String APPLY_ENCRYPTION_PROP_NAME = "ApplyEncryption";
    /**
     * Request code returned by getAsyncOperationCode for the start-encryption intent.
     */
    private static final int START_ENCRYPTION_RESULT = 99;

    /**
     * True only between returning the start-encryption intent and either
     * handleAsyncOperationResult or stopOperation; stopOperation uses it to decide whether to
     * clear the policy.
     */
    private boolean mAsyncOperationInProgress = false;

    public SetEncryptionPolicyHandler(Context context) {
        super(context);
    }
    
    /**
     * This function is used to set Encryption policy ("on" or "off") acording to user intervention
     * @param domain     the name of the feature
     * @param feature    the name of the attribute
     * @param attributeProperties a list of identifiers to specify the attribute value
     * @return the attributes status and inform if success immediately
     */
    @Override
    public Intent asyncSet(String domain, String feature, Properties attributeProperties) {
        Log.d(LOG_TAG, "+SetEncryptionPolicy");
        // When "status" is false or missing, the policy is cleared, as with ApplyEncryption off.
        boolean enable = attributeProperties.getBoolean("status", false);
        Log.d(LOG_TAG, "SetEncryptionPolicy enable policy = " + enable);
        Intent intent = null;
        try {
            // Both flags must be true to apply the policy; for example, status true with
            // ApplyEncryption false, or status false with any ApplyEncryption, takes the clearing
            // branch.
            boolean applyEncryption = enable && attributeProperties.getBoolean(APPLY_ENCRYPTION_PROP_NAME, false);
            Log.d(LOG_TAG, "SetEncryptionPolicy apply encryption = " + applyEncryption);
            if (applyEncryption) {
                int status = mDpm.getStorageEncryptionStatus();
                Log.d(LOG_TAG, "SetEncryptionPolicy encryption status = " + status);

                // UNSUPPORTED gives NOT_SUPPORTED, and the three active statuses succeed without
                // changing the policy; ENCRYPTION_STATUS_ACTIVATING or any other value falls
                // through to FAILED.
                if (status == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.NOT_SUPPORTED);
                } else if (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE 
                        || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
                        || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
                } else if (status == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) {
                    Log.d(LOG_TAG, "SetEncryptionPolicy applying encryption");
                    // Only a returned ENCRYPTION_STATUS_ACTIVE leads to the start-encryption
                    // intent; any other return value reports FAILED at once.
                    int result = mDpm.setStorageEncryption(mAdminName, true);
                    if (result == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
                        intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
                        // The flag is set only when an intent is returned, so stopOperation has
                        // something to undo only on this path.
                        mAsyncOperationInProgress = true;
                    } else {
                        mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                    }
                } else {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                }
            } else {
                Log.d(LOG_TAG, "SetEncryptionPolicy disabling encryption");
                // When clearing, INACTIVE is success, UNSUPPORTED maps to NOT_SUPPORTED, and any
                // other return is FAILED.
                int res = mDpm.setStorageEncryption(mAdminName, false);
                if (res == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE) {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
                } else if (res == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.NOT_SUPPORTED);
                } else {
                    mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
                }
            }
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security exception raised", e);
            mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
        }
        // Non-null only when encryption must be started; on every other path onSetOperationDone
        // has already been called.
        return intent;
    }

    @Override
    public int getAsyncOperationCode() {
        return START_ENCRYPTION_RESULT;
    }

    @Override
    public void handleAsyncOperationResult(int resultCode, Intent resultIntent) {
        // Cleared first so that a later stopOperation does not clear the policy after the request
        // has returned.
        mAsyncOperationInProgress = false;
        // resultCode and resultIntent are ignored and the outcome comes from this fresh status, so
        // a user who backs out while storage stays inactive gets FAILED.
        int status = mDpm.getStorageEncryptionStatus();
        Log.d(LOG_TAG, "SetEncryptionPolicy after encryption status = " + status);
        if (mCallback != null) {
            if (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
                status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY ||
                status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.SUCCESS);
            } else {
                mCallback.onSetOperationDone(DescmoHandler.DescmoResult.FAILED);
            }
        }
    }
    
    
    @Override
    public void stopOperation() {
        // Acts only while an encryption request is pending; finally clears the flag and nulls
        // mCallback even if clearing the policy throws, so a later handleAsyncOperationResult
        // reports nothing.
        if (mAsyncOperationInProgress) {
            Log.d(LOG_TAG, "SetEncryptionPolicy operation disturbed");
            try {
                mDpm.setStorageEncryption(mAdminName, false);
            } catch (SecurityException e) {
                Log.d(LOG_TAG, "Security exception raised", e);
            } finally {
                mAsyncOperationInProgress = false;
                mCallback = null;
            }
        }
    }
}
