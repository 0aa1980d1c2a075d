package com.dalrafen.infotainment.da.proxy.data.model

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Every field except id is nullable and mutable, so partially known vehicle records can be built
 * and filled in later.
 */
@Entity(tableName = "vehicle")
data class Vehicle (@PrimaryKey(autoGenerate = true) var id: Int,
                    @ColumnInfo(name = "model_name") var modelName: String?,
                    @ColumnInfo(name = "model_number") var modelNumber: String?,
                    @ColumnInfo(name = "model_description") var modelYear: String?,
                    var vin: String?,
                    @ColumnInfo(name = "registration") var modelVariant: String?,
                    var imageSmall: Uri?,
                    var imageLarge: Uri?,
                    @ColumnInfo(name = "software_number") var softwareNumber: String?,
                    @ColumnInfo(name = "software_version") var softwareVersion: String?,
                    @ColumnInfo(name = "hardware_number") var hardwareNumber: String?,
                    @ColumnInfo(name = "serial_number") var serialNumber: String?,
                    @ColumnInfo(name = "file_transferred") var fileTransferred: Boolean?,
                    @ColumnInfo(name = "last_connected") var lastConnected: Date?,
                    @ColumnInfo(name = "update_available") var updateAvailable: Boolean?)
