/*
 * Holds the editable flag for the save/edit button and the callback its holder calls on every
 * toggle.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class SaveUserDataItem(id: String) : BaseItem(id) {

    var isEditable: Boolean = false
    var callback: (Boolean) -> Unit = {}


    /**
     * Only the flag is compared, so a changed callback alone counts as no change.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {
        val saveUserDataItem = item as SaveUserDataItem
        return isEditable == saveUserDataItem.isEditable
    }

    /**
     * The payload carries the new item's flag under IS_EDITABLE, which SaveUserDataHolder.update
     * reads.
     */
    override fun getChangePayload(item: BaseItem): Bundle = Bundle().apply {
        val saveUserDataItem = (item as SaveUserDataItem)
        putBoolean(IS_EDITABLE, saveUserDataItem.isEditable)
    }

    companion object {
        const val IS_EDITABLE = "IS_EDITABLE"
    }
}
