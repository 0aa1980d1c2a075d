package com.renbevex.swm_common.descmo;

/*
 * The Descmo profile case interface will handle all the default DDI operations in a synchronous manner
 */

public interface DescmoProfileHandler extends DescmoHandler {

    /**
     * These calls are synchronous and the result comes back directly; get also returns optional
     * detail text.
     */
    public DescmoResult set(String featureType, String feature, Properties properties);

    public ResultProperties get(String featureType, String feature, Properties properties);

    public DescmoResult action(String featureType, String feature, Properties properties);
}
