/*
 * Holds the data of a settings row with push-notification and auto-start switches, a download
 * action, and size and release values. Equality and the change payload cover only the two labels
 * and two flags. The callbacks, sizeValue and releaseValue are left out, so a change to them alone
 * is not reported as a content change.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class SettingsSwitchBoxItem (id : String) : BaseItem(id){
    var textPushNotification: String = ""
    var isPushNotificationSelected: Boolean = false
    var pushNotificationCallback: (value: Boolean) -> Unit = { }

    var textAutoLaunch: String = ""
    var isAutoStartSelected: Boolean = false
    var autoStartCallback: (value: Boolean) -> Unit = { }

    var downloadCallback: () -> Unit = { }
    var sizeValue: String = ""
    var releaseValue: String = ""

    override fun areContentsTheSame(item: BaseItem): Boolean {
        // The cast is unchecked; comparing with another BaseItem type throws ClassCastException.
        val switchBoxItem = item as SettingsSwitchBoxItem
        return textPushNotification == switchBoxItem.textPushNotification
                && isPushNotificationSelected == switchBoxItem.isPushNotificationSelected
                && textAutoLaunch == switchBoxItem.textAutoLaunch
                && isAutoStartSelected == switchBoxItem.isAutoStartSelected
    }

    override fun getChangePayload(item: BaseItem) : Bundle {
        val switchBoxItem = item as SettingsSwitchBoxItem
        // The payload carries all four values from the new item, not only the ones that changed.
        return Bundle().apply {
            putString(PUSH_NOTIFICATION_TEXT, switchBoxItem.textPushNotification)
            putBoolean(IS_PUSH_NOTIFICATION_SELECTED, switchBoxItem.isPushNotificationSelected)
            putString(AUTO_START_TEXT, switchBoxItem.textAutoLaunch)
            putBoolean(IS_AUTO_START_SELECTED, switchBoxItem.isAutoStartSelected)
        }
    }

    companion object {
        /**
         * Each key string equals its constant's name.
         */
        const val PUSH_NOTIFICATION_TEXT = "PUSH_NOTIFICATION_TEXT"
        const val IS_PUSH_NOTIFICATION_SELECTED = "IS_PUSH_NOTIFICATION_SELECTED"
        const val AUTO_START_TEXT = "AUTO_START_TEXT"
        const val IS_AUTO_START_SELECTED = "IS_AUTO_START_SELECTED"
    }
}
