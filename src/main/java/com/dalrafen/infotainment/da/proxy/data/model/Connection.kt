/*
 * Room entity for the connection table, keyed by id, holding nullable Bluetooth and Wi-Fi status
 * flags.
 */
package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "connection")
data class Connection (
    @PrimaryKey var id: Int,
    var btConnectionStatus: Boolean?,
    var wifiConnectionStatus: Boolean?
)
