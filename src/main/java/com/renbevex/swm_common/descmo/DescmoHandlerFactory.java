package com.renbevex.swm_common.descmo;

import android.content.Context;

/**
 * Returning null means this factory does not handle the request; DescmoHandlerFactoryComposer then
 * asks the next factory.
 */
public interface DescmoHandlerFactory {
    /**
     * Function to create a generic {@link DescmoHandler}, which handles several features for a DDI
     * 
     * @param featureCategory The feature category to get {@link DescmoHandler} for.
     * @param featureName The feature name to get {@link DescmoHandler} for.
     * @param descmoOperationName The B2D operation name to get {@link DescmoHandler} for.
     * 
     * @return A {@link DescmoHandler} to handle the request.
     */
    DescmoHandler getDescmoHandler(String featureCategory, String featureName, String descmoOperationName, Context context);
}
