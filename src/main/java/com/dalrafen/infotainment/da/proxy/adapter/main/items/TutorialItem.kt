/*
 * Model of a tutorial card with title, subtitle, drawable resource id and a tap callback.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class TutorialItem(id: String) : BaseItem(id) {
    var title = ""
    var subtitle = ""
    var iconId = 0
    var callback: () -> Unit = {}

    /**
     * callback is not compared, so a changed callback alone counts as the same content. The
     * payload carries the three compared fields under the companion keys.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {
        item as TutorialItem
        return title == item.title && subtitle == item.subtitle && iconId == item.iconId
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        item as TutorialItem
        return Bundle().apply {
            putString(TITLE, item.title)
            putString(SUBTITLE, item.subtitle)
            putInt(ICON, item.iconId)
        }
    }

    companion object {
        const val TITLE = "title"
        const val SUBTITLE = "subtitle"
        const val ICON = "icon"
    }

}
