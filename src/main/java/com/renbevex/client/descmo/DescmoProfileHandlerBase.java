/*
 * Gives profile handlers a default for each operation, so a subclass overrides only what it
 * supports. By default no permissions are required (null) and the handler is not asynchronous.
 * set, action and get answer NOT_SUPPORTED, and stopOperation does nothing.
 */
package com.renbevex.client.descmo;

import android.content.Context;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandler;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

import java.util.List;

public class DescmoProfileHandlerBase implements DescmoProfileHandler {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();
    protected Context mContext;

    public DescmoProfileHandlerBase(Context context) {
        mContext = context;
    }

    @Override
    public List<String> getRequiredPermissions() {
        return null;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public DescmoHandler.DescmoResult set(String featureName, String featureUri, Properties properties) {
        return DescmoHandler.DescmoResult.NOT_SUPPORTED;
    }

    @Override
    public DescmoHandler.DescmoResult action(String featureName, String featureUri, Properties properties) {
        return DescmoHandler.DescmoResult.NOT_SUPPORTED;
    }

    @Override
    public ResultProperties get(String featureName, String featureUri, Properties properties) {
        return ResultProperties.SimpleResultBuilder.getBuilder(DescmoHandler.DescmoResult.NOT_SUPPORTED).build();
    }

    @Override
    public void stopOperation() {
    }

}
