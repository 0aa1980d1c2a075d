/*
 * Holds the data of one notification row: title, subtitle, type, OTA version details, download
 * progress and three click callbacks. areContentsTheSame decides whether two items show the same
 * content, and getChangePayload packs an item's values into a Bundle under the companion keys so a
 * holder can update the row in place. vinNumber and the three callbacks take part in neither
 * method, so changing only them is not seen as a content change.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType

class NotificationItem(id: String) : BaseItem(id) {

    var title: String = ""
    var subTitle: String = ""
    var type: NotificationType = NotificationType.NOTIFICATION
    var versionName: String = ""
    var versionSize: String = ""
    var newOtaFeature: String? = ""
    var isConnectedToHu: String? = ""
    var downloadPercentage: String? = ""
    var swmEventName: String? = ""
    var releaseDate: String? = ""
    var isOTADownload: Boolean = false
    var vinNumber: String? = ""

    /**
     * Actions run by the row; each defaults to a no-op, so calling one that was never set does
     * nothing.
     */
    var callbackFirst: () -> Unit = {}
    var callbackSecond: () -> Unit = {}
    var callbackThird: () -> Unit = {}

    override fun areContentsTheSame(item: BaseItem): Boolean {
        // The cast throws ClassCastException if the other item is not a NotificationItem, so only
        // items of this class may be compared.
        val data = item as NotificationItem
        return this@NotificationItem.title == data.title
                && this@NotificationItem.subTitle == data.subTitle
                && this@NotificationItem.type == data.type
                && this@NotificationItem.versionName == data.versionName
                && this@NotificationItem.versionSize == data.versionSize
                && this@NotificationItem.newOtaFeature == data.newOtaFeature
                && this@NotificationItem.downloadPercentage == data.downloadPercentage
                && this@NotificationItem.swmEventName == data.swmEventName
                && this@NotificationItem.isConnectedToHu == data.isConnectedToHu
                && this@NotificationItem.isOTADownload == data.isOTADownload
                && this@NotificationItem.releaseDate == data.releaseDate
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        val data = item as NotificationItem
        // Values are read from the passed item, not from this one, so the payload describes the
        // other item's state.
        val bundle = Bundle().apply {
            putString(TITLE, data.title)
            putString(SUBTITLE, data.subTitle)
            // The enum goes in as its ordinal, so the reader must map it back by position;
            // reordering the NotificationType constants changes which type a stored number means.
            putInt(TYPE, data.type.ordinal)
            putString(VERSION_NAME, data.versionName)
            putString(VERSION_SIZE, data.versionSize)
            putString(NEW_OTA_FEATURE, data.newOtaFeature)
            putString(DOWNLOAD_PERCENTAGE, data.downloadPercentage)
            putString(SWM_EVENT_NAME, data.swmEventName)
            putString(IS_CONNECTED_TO_HU, data.isConnectedToHu)
            putBoolean(IS_OTA_DOWNLOAD, data.isOTADownload)
            putString(RELEASE_DATE, data.releaseDate)
        }
        return bundle
    }

    /**
     * Bundle keys of the change payload, which NotificationHolder.update reads back by the same
     * constants.
     */
    companion object {
        const val TITLE = "TITLE"
        const val SUBTITLE = "SUBTITLE"
        const val TYPE = "TYPE"
        const val VERSION_NAME = "VERSION_NAME"
        const val VERSION_SIZE = "VERSION_SIZE"
        const val NEW_OTA_FEATURE = "NEW_OTA_FEATURE"
        const val DOWNLOAD_PERCENTAGE = "DOWNLOAD_PERCENTAGE"
        const val SWM_EVENT_NAME = "SWM_EVENT_NAME"
        const val IS_CONNECTED_TO_HU = "IS_CONNECTED_TO_HU"
        const val IS_OTA_DOWNLOAD = "IS_OTA_DOWNLOAD"
        const val RELEASE_DATE = "RELEASE_DATE"
    }
}
