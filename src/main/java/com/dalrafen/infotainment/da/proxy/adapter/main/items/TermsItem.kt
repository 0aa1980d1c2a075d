/*
 * Holds the title, subtitle and divider flag of one terms row and compares two rows.
 * areContentsTheSame checks all three fields, and getChangePayload packs them under the companion
 * keys that TermsViewHolder.update reads.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class TermsItem(id: String) : BaseItem(id) {
    var title: String = ""

    var subtitle: String = ""

    var isDividerVisible: Boolean = false

    override fun areContentsTheSame(item: BaseItem): Boolean {
        // The cast throws ClassCastException if item is another BaseItem subtype.
        item as TermsItem
        return this.title == item.title && this.subtitle == item.subtitle && this.isDividerVisible == item.isDividerVisible
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        // The payload carries the other item's values, not this one's.
        item as TermsItem
        return Bundle().apply {
            putString(TITLE, item.title)
            putString(SUBTITLE, item.subtitle)
            putBoolean(DIVIDER_VISIBILITY, item.isDividerVisible)
        }
    }

    companion object {
        const val TITLE = "title"
        const val SUBTITLE = "subtitle"
        const val DIVIDER_VISIBILITY = "visibility"
    }
}
