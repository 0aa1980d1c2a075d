/*
 * Data for one FAQ row: title, subtitle, click callback and a mutable open or closed state that
 * FAQHolder flips on the item itself.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class FAQItem(
    id: String
) : BaseItem(id) {

    var title: String = ""
    var subTitle: String = ""
    var callback: () -> Unit = {}
    var state: ItemState = ItemState.CLOSED

    enum class ItemState {
        CLOSED, OPEN
    }

    /**
     * State is not compared, so only a title or subtitle difference counts as a change; the cast
     * throws if item is not a FAQItem.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {

        item as FAQItem

        return title == item.title && subTitle == item.subTitle

    }

    override fun getChangePayload(item: BaseItem): Bundle {

        item as FAQItem

        return Bundle().apply {

            putString(TITLE, item.title)
            putString(SUBTITLE, item.subTitle)

        }

    }

    companion object {
        const val TITLE = "TITLE"
        const val SUBTITLE = "SUBTITLE"
    }
}
