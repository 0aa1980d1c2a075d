/*
 * A static table maps operation names to DescmoHandler classes. getHandler returns null for
 * unknown names. getHandlerList hands out the live map, so changes made by callers affect later
 * lookups.
 */
package com.renbevex.client.descmo;

import com.renbevex.swm_common.descmo.DescmoHandler;

import java.util.HashMap;

public class ConfigurationHandlerList {
    private static HashMap<String, Class<? extends DescmoHandler>> mHandlers =
        new HashMap<String, Class<? extends DescmoHandler>>();

    static {
        // "setRing" and "Ring" are both handled by RingOperationHandler.
        mHandlers.put("setRing", RingOperationHandler.class);
        mHandlers.put("Ring", RingOperationHandler.class);
        mHandlers.put("ACTION_SELF_REPAIR", SelfRepairOperationHandler.class);
    }

    public static HashMap<String, Class<? extends DescmoHandler>> getHandlerList() {
        return mHandlers;
    }

    public static Class<? extends DescmoHandler> getHandler(String operation) {
        return mHandlers.get(operation);
    }
}
