/*
 * Enumerates the kinds of notification a Notification row records as its type.
 */
package com.dalrafen.infotainment.da.proxy.data.model

enum class NotificationType {
    OTA_UPDATE,
    HEAD_UNIT_UPDATE,
    APPLICATION_UPDATE,
    TEMPLATE_UPDATE,
    NOTIFICATION

}
