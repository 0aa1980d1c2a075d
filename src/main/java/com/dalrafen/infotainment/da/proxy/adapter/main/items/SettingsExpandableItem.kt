/*
 * Models an expandable settings row with a title, a subtitle, a list of string entries, an open or
 * closed state and a callback taking a string. Its diff methods compare the four data fields and
 * flatten them into a bundle of single values.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class SettingsExpandableItem(id: String) : BaseItem(id) {

    var title: String = ""
    var subTitle: String = ""
    var list: List<String> = emptyList()
    var callback: (String) -> Unit = { }
    var state: ItemState = ItemState.CLOSED

    enum class ItemState { CLOSED, OPEN }

    override fun areContentsTheSame(item: BaseItem): Boolean {
        val expandableItem = item as SettingsExpandableItem
        // List equality is checked element by element in order, so a reordered list counts as
        // changed.
        return title == expandableItem.title
                && subTitle == expandableItem.subTitle
                && state == expandableItem.state
                && list == expandableItem.list
    }

    override fun getChangePayload(item: BaseItem): Bundle = Bundle().apply {
        val expandableItem = item as SettingsExpandableItem
        this.putString(TITLE, expandableItem.title)
        this.putString(SUBTITLE, expandableItem.subTitle)
        // The state is stored as its ordinal, where CLOSED is 0 and OPEN is 1. Reordering the enum
        // would change these numbers.
        this.putInt(STATE, expandableItem.state.ordinal)
        this.putInt(LIST_SIZE, expandableItem.list.size)
        // Each entry's key is LIST_VALUE plus its index. For example, ["a","b"] gives LIST_SIZE 2,
        // LIST_VALUE0 "a" and LIST_VALUE1 "b", so a reader loops from 0 up to the stored size.
        expandableItem.list.withIndex().forEach { this.putString("$LIST_VALUE${it.index}", it.value) }
    }

    companion object {
        const val TITLE = "TITLE"
        const val SUBTITLE = "SUBTITLE"
        const val STATE = "STATE"
        const val LIST_SIZE = "LIST_SIZE"
        const val LIST_VALUE = "LIST_VALUE"
    }
}
