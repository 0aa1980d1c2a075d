package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by the SerializedName keys. packageName is non-null in Kotlin, but Gson can
 * still leave it null when "package" is missing from the JSON.
 */
@Entity(tableName = "applications")
data class SdlApplication (
    @SerializedName("number")
    var number: Int?,
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("version")
    var version: String?,
    @SerializedName("package")
    @ColumnInfo(name = "package_name")
    val packageName: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("icon")
    var icon: String?
) {
    // The table's own row id: neither the package name nor the order number is the key.
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
