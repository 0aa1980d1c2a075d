/*
 * Data for one app card: nullable label text, a Base64-encoded icon and a click callback.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class HorizontalAppCardItem(
    id: String
) : BaseItem(id) {

    var text: String? = null
    var icon: String? = null

    var callback: () -> Unit = {}

    override fun areContentsTheSame(item: BaseItem): Boolean {

        item as HorizontalAppCardItem

        return text == item.text && icon == item.icon

    }

    /**
     * The payload always holds both keys with the argument's values, nulls included, so
     * HorizontalAppCardHolder.update rewrites both fields.
     */
    override fun getChangePayload(item: BaseItem): Bundle {

        item as HorizontalAppCardItem

        return Bundle().apply {
            putString(TEXT_KEY, item.text)
            putString(ICON_KEY, item.icon)
        }

    }

    companion object {
        const val TEXT_KEY = "text_key"
        const val ICON_KEY = "icon_key"
    }
}
