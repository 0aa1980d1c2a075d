/*
 * Fills a settings row from a SettingsSwitchBoxItem: two labelled switches and two app detail
 * texts, with switch toggles and a download tap sent back to the item's callbacks. bind sets the
 * texts and checked states first and only then attaches listeners. update reapplies just the texts
 * and checked states from a Bundle keyed by SettingsSwitchBoxItem's constants, and leaves the
 * listeners and app details as the last bind set them. Views are looked up by id on every call,
 * and nothing is cached in the holder.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class SettingsSwitchBoxViewHolder(private val view: View) : BaseViewHolder(view) {
    private fun setPushNotificationText(text: String) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = text
    }

    private fun setAutoStartText(text: String) {
        itemView.findViewById<TextView>(R.id.tvTitleAutoStart).text = text
    }

    private fun setPushNotificationSelection(isSelected: Boolean) {
        itemView.findViewById<Switch>(R.id.switch1).isChecked = isSelected
    }

    private fun setAutoStartSelection(isSelected: Boolean) {
        itemView.findViewById<Switch>(R.id.switch2).isChecked = isSelected
    }

    /**
     * Each lambda captures the given item, so every bind replaces the previous item's callbacks on
     * both switches and the download text.
     */
    private fun setListener(item: SettingsSwitchBoxItem) {
        itemView.findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { _, isChecked ->
            item.pushNotificationCallback(isChecked)
        }
        itemView.findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { _, isChecked ->
            item.autoStartCallback(isChecked)
        }
        itemView.findViewById<TextView>(R.id.tv_app_download).setOnClickListener {
            item.downloadCallback()
        }
    }

    private fun setAppDetails(item: SettingsSwitchBoxItem) {
        itemView.findViewById<TextView>(R.id.release_date_value).text = item.releaseValue
        itemView.findViewById<TextView>(R.id.size_value).text = item.sizeValue
    }

    /**
     * Any other item type leaves every view and listener as it was.
     */
    override fun bind(item: BaseItem) {
        (item as? SettingsSwitchBoxItem)?.let {
            setPushNotificationText(it.textPushNotification)
            setAutoStartText(it.textAutoLaunch)
            // Setting isChecked fires an attached OnCheckedChangeListener when the state changes,
            // so the old listeners are removed first to keep the new item's state from reaching
            // the previous item's callbacks.
            itemView.findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener(null)
            itemView.findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener(null)
            setPushNotificationSelection(it.isPushNotificationSelected)
            setAutoStartSelection(it.isAutoStartSelected)
            // Attached after the checked states are set, so the callbacks see only changes made
            // after binding.
            setListener(it)
            setAppDetails(it)
        }

    }

    /**
     * Unlike bind, this does not detach the listeners, so a checked state that differs from the
     * current one reaches the bound item's callbacks.
     */
    override fun update(bundle: Bundle) {
        // Missing text keys give empty labels, and missing boolean keys give unchecked switches.
        val pushNotificationText = bundle.getString(SettingsSwitchBoxItem.PUSH_NOTIFICATION_TEXT, "")
        setPushNotificationText(pushNotificationText)
        val autoStartText = bundle.getString(SettingsSwitchBoxItem.AUTO_START_TEXT, "")
        setAutoStartText(autoStartText)
        val isPushNotificationSelected = bundle.getBoolean(SettingsSwitchBoxItem.IS_PUSH_NOTIFICATION_SELECTED, false)
        setPushNotificationSelection(isPushNotificationSelected)
        val isAutoStartSelected = bundle.getBoolean(SettingsSwitchBoxItem.IS_AUTO_START_SELECTED, false)
        setAutoStartSelection(isAutoStartSelected)
    }

}
