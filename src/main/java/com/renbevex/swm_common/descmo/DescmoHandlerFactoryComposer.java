/*
 * Picks a handler for a feature request by asking the registered factories in the order they were
 * added and returning the first non-null handler. When none answers, the generic factory decides;
 * it falls back to a generic profile handler, so the composer never returns null.
 */
package com.renbevex.swm_common.descmo;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class DescmoHandlerFactoryComposer implements DescmoHandlerFactory {
    private DescmoHandlerFactory mFallbackFactory = new DescmoHandlerFactoryGeneric();
    private List<DescmoHandlerFactory> mFactories;

    public DescmoHandlerFactoryComposer() {
        super();
        this.mFactories = new LinkedList<>();
    }

    /**
     * There is no duplicate check, so a factory added twice is simply asked twice.
     */
    public void addFactory(DescmoHandlerFactory factory) {
        mFactories.add(factory);
    }

    public DescmoHandler getDescmoHandler(String category, String featureName, String descmoOperationName, Context context) {
        for (DescmoHandlerFactory df : mFactories) {
            DescmoHandler handler = df.getDescmoHandler(category, featureName, descmoOperationName, context);
            if (null != handler) {
                return handler;
            }
        }

        return mFallbackFactory.getDescmoHandler(category, featureName, descmoOperationName, context);
    }

}
