package com.dalrafen.infotainment.da.proxy.data.model

/**
 * Every field is nullable, including id, so callers must check each before use.
 */
class OTASoftwareUpdate(
    var id: Int?,
    var softwareName: String?,
    var softwarePath: String?
)
