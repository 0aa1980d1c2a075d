package com.dalrafen.infotainment.da.proxy.data.model

/**
 * Null connection statuses stand for a state that is not known.
 */
data class Connection (
    var id: Int,
    var btConnectionStatus: Boolean?,
    var wifiConnectionStatus: Boolean?
)
