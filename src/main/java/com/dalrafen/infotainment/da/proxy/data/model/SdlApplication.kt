package com.dalrafen.infotainment.da.proxy.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by the SerializedName keys. packageName is non-null in Kotlin, but Gson can
 * still leave it null when "package" is missing from the JSON.
 */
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
    val packageName: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("icon")
    var icon: String?
)
