package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field is nullable, including id, so callers must check each before use.
 */
@Entity(tableName = "ota_software_update")
class OTASoftwareUpdate(
    @PrimaryKey(autoGenerate = true) var id: Int?,
    var softwareName: String?,
    var softwarePath: String?
)
