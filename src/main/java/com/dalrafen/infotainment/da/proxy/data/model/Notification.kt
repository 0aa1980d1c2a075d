package com.dalrafen.infotainment.da.proxy.data.model

/**
 * Data class, so equality and hashCode cover every field, including the mutable ones; changing a
 * var after putting it in a set or map key breaks lookup.
 */
data class Notification(
    var id: Int,
    val title: String?,
    var subTitle:String?,
    var body: String?,
    val type: NotificationType?,
    var templateNumber: Int?,
    val templateName: String?,
    var version: String?,
    var size: String?,
    var newFeatures: String?,
    var releaseDate: String?,
    var vinNumber: String?,
    var operateType: OtaOperateType?,
    var updateType: OtaUpdateType?
)
