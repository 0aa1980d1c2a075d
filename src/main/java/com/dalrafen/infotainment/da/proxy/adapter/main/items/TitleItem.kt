/*
 * Model of a section title with optional right-hand text and a tap callback for that text.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class TitleItem(id: String) : BaseItem(id) {
    var text: String = ""
    var textRight: String? = null
    var callback: (() -> Unit) = {}

    /**
     * Only text is compared, so a change in textRight or callback alone counts as the same
     * content; the payload likewise carries only text.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {
        item as TitleItem
        return this.text == item.text
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        item as TitleItem
        return Bundle().apply {
            putString(TEXT_KEY, item.text)
        }
    }

    companion object {
        const val TEXT_KEY = "text_key"
    }
}
