/*
 * Holds the data of one personal info row, with a fixed change rule plus the Bundle keys and dp
 * margins that PersonalInfoHolder reads.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class PersonalInfoItem(id: String) : BaseItem(id) {
    var itemID: String = id
    var titleStringId: Int = R.string.def_title
    var subtitle: String = ""
    var isEditable: Boolean = false
    var hint: String = ""

    override fun areContentsTheSame(item: BaseItem): Boolean {
        // Always false, so every comparison counts as changed content.
        return false
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        // Values come from the passed item, and ITEM_ID carries its base id, not itemID; the cast
        // throws if the item is another type.
        val data = (item as PersonalInfoItem)

        val bundle = Bundle().apply {
            putInt(TITLE_KEY, data.titleStringId)
            putString(SUBTITLE_KEY, data.subtitle)
            putBoolean(IS_EDITABLE, data.isEditable)
            putString(ITEM_ID, data.id)
            putString(HINT, data.hint)
        }
        return bundle
    }

    companion object {
        const val TITLE_KEY = "TITLE_KEY"
        const val SUBTITLE_KEY = "SUBTITLE_KEY"
        const val IS_EDITABLE = "IS_EDITABLE"
        const val ITEM_ID = "ITEM_ID"
        const val HINT = "HINT"
        const val EDITABLE_MARGIN = 38f
        const val NOT_EDITABLE_MARGIN = 24f
    }
}
