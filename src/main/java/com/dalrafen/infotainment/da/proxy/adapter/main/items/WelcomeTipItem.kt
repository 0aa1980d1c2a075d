/*
 * Holds one tip's text; two items match only when their text is equal, and the payload carries the
 * new text under TEXT_KEY, which WelcomeTipViewHolder.update reads back.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class WelcomeTipItem(id: String) : BaseItem(id) {
    var text = ""

    companion object {
        const val TEXT_KEY = "text_key"
    }

    override fun areContentsTheSame(newItem: BaseItem): Boolean {
        newItem as WelcomeTipItem
        return this.text == newItem.text
    }

    override fun getChangePayload(newItem: BaseItem): Bundle {
        newItem as WelcomeTipItem
        return Bundle().apply {
            putString(TEXT_KEY, newItem.text)
        }
    }
}
