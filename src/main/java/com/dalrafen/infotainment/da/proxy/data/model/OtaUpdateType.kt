/*
 * Classifies an OTA update as normal, critical or silent.
 */
package com.dalrafen.infotainment.da.proxy.data.model

enum class OtaUpdateType {
    NORMAL, CRITICAL, SILENT
}
