package com.renbevex.client.descmo;

import android.content.Context;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoHandlerFactory;

/**
 * The client's own DESCMO features (ConfigurationHandlerList), looked up by method, then by
 * feature; null lets the composer fall back to the generic factory.
 */
public class DescmoHandlerFactoryClient implements DescmoHandlerFactory {

    @Override
    public DescmoHandler getDescmoHandler(String featureCategory, String featureName, String descmoOperationName, Context context) {
        // The feature name is tried before its category, so a feature's own handler overrides one
        // listed for the category.
        Class<? extends DescmoHandler> cls = ConfigurationHandlerList.getHandler(featureName);
        if (cls == null) {
            cls = ConfigurationHandlerList.getHandler(featureCategory);
        }
        if (cls == null) {
            return null;
        }
        try {
            // A handler needs a public (Context) constructor; without one this logs and returns
            // null, the same fallback as an unlisted feature.
            return cls.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            Log.e("DescmoHandlerFactoryClient", "cannot create " + cls.getName(), e);
            return null;
        }
    }
}
