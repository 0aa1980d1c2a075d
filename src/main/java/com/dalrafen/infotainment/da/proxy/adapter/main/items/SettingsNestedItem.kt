/*
 * One entry of the nested list. Only text counts for content equality and is the only payload
 * value, so a change to callback alone is not reported as a content change.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class SettingsNestedItem (id: String) : BaseItem(id) {
    var text: String = ""
    var callback: (text: String) -> Unit = {}

    override fun areContentsTheSame(item: BaseItem): Boolean {
        val nestedItem = item as SettingsNestedItem
        return text == nestedItem.text
    }

    override fun getChangePayload(item: BaseItem) : Bundle {
        val nestedItem = item as SettingsNestedItem
        return Bundle().apply {
            putString(TEXT_KEY, nestedItem.text)
        }
    }

    companion object {
        const val TEXT_KEY = "text_key"
    }
}
