package com.dalrafen.infotainment.da.proxy.data.model

import android.net.Uri
import java.util.Date

/**
 * Every field except id is nullable and mutable, so partially known vehicle records can be built
 * and filled in later.
 */
data class Vehicle (var id: Int,
                    var modelName: String?,
                    var modelNumber: String?,
                    var modelYear: String?,
                    var vin: String?,
                    var modelVariant: String?,
                    var imageSmall: Uri?,
                    var imageLarge: Uri?,
                    var softwareNumber: String?,
                    var softwareVersion: String?,
                    var hardwareNumber: String?,
                    var serialNumber: String?,
                    var fileTransferred: Boolean?,
                    var lastConnected: Date?,
                    var updateAvailable: Boolean?)
