package com.renbevex.swm_common.descmo;

import android.content.Intent;

/*
 * The Descmo profile case interface will handle all the default DDI asynchronous operations.
 * Results are reported through the Callback.
 */
public interface DescmoProfileHandlerAsync extends DescmoHandler {
    /**
     * get reports a ResultProperties, while set and action report only a DescmoResult.
     */
    public interface Callback {
        public void onSetOperationDone(DescmoHandler.DescmoResult result);

        public void onGetOperationDone(ResultProperties resultProperties);

        void onActionOperationDone(DescmoHandler.DescmoResult result);
    }

    public Intent asyncSet(String featureType, String feature, Properties properties);

    public Intent asyncGet(String featureType, String feature, Properties properties);

    public Intent asyncAction(String featureType, String feature, Properties properties);

    /**
     * Set the callback before the async call, because the result is delivered only to the callback
     * present when it is ready.
     */
    public void setCallback(Callback cb);

    public int getAsyncOperationCode();

    public void handleAsyncOperationResult(int resultCode, Intent data);
}
