/*
 * Holds one sample OTASoftwareUpdate, with a null first argument, for use within this module.
 */
package com.dalrafen.infotainment.da.proxy.data

import com.dalrafen.infotainment.da.proxy.data.model.OTASoftwareUpdate

object OTASoftwareUpdateStub {
    internal val DEFAULT_OTASoftwareUpdate = OTASoftwareUpdate(
        null,
        "Test Software",
        "test_path"
    )
}
