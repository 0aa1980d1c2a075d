/*
 * Holds a fixed one-element list with a sample over-the-air update notification, visible only
 * inside this module.
 */
package com.dalrafen.infotainment.da.proxy.data

import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType

object NotificationStub {
    /**
     * The single entry has id 0, type OTA_UPDATE, operate type CAN_DOWNLOAD and update type
     * NORMAL, and its other text fields are empty strings.
     */
    internal val DEFAULT_NOTIFICATIONS = listOf(
        Notification(
            0,
            "HU Update",
            "New Head Unit Version available",
            "",
            NotificationType.OTA_UPDATE,
            0,
            "",
            "",
            "",
            "",
            "",
            "",
            OtaOperateType.CAN_DOWNLOAD,
            OtaUpdateType.NORMAL
        )
    )
}
