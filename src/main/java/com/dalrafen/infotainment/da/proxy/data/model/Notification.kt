package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Data class, so equality and hashCode cover every field, including the mutable ones; changing a
 * var after putting it in a set or map key breaks lookup.
 */
@Entity(tableName = "notification")
data class Notification(
    @PrimaryKey(autoGenerate = true) var id: Int,
    val title: String?,
    var subTitle:String?,
    var body: String?,
    @ColumnInfo(name = "notification_type") val type: NotificationType?,
    var templateNumber: Int?,
    val templateName: String?,
    var version: String?,
    var size: String?,
    var newFeatures: String?,
    var releaseDate: String?,
    @ColumnInfo(name = "vin") var vinNumber: String?,
    var operateType: OtaOperateType?,
    var updateType: OtaUpdateType?
)
